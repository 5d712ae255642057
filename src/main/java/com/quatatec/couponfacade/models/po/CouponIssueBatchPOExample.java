package com.quatatec.couponfacade.models.po;

/**
 * Query conditions for t_coupon_issue_batch. No code builds criteria on it yet.
 */
public class CouponIssueBatchPOExample {
}
