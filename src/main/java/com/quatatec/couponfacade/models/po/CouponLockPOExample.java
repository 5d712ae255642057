package com.quatatec.couponfacade.models.po;

/**
 * Query conditions for t_coupon_lock. No code builds criteria on it yet.
 */
public class CouponLockPOExample {
}
