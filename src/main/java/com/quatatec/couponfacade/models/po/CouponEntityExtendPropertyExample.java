package com.quatatec.couponfacade.models.po;

/**
 * Query conditions for t_coupon_entity_extend_property. No code builds criteria on it yet.
 */
public class CouponEntityExtendPropertyExample {
}
