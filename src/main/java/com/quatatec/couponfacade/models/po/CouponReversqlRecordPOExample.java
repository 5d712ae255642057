package com.quatatec.couponfacade.models.po;

/**
 * Query conditions for t_coupon_reversql_record. No code builds criteria on it yet.
 */
public class CouponReversqlRecordPOExample {
}
