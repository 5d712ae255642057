package com.quatatec.couponfacade.models.po;

/**
 * Query conditions for CouponStatusLogPOMapper. No code builds criteria on it yet.
 */
public class CouponStatusLogPOExample {
}
