package com.quatatec.couponfacade.models.po;

/**
 * Query conditions for t_coupon_offline_bind. No code builds criteria on it yet.
 */
public class CouponOfflineBindPOExample {
}
