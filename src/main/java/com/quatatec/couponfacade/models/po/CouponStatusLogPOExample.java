package com.quatatec.couponfacade.models.po;

/**
 * Query conditions for t_coupon_status_log. No code builds criteria on it yet.
 */
public class CouponStatusLogPOExample {
}
