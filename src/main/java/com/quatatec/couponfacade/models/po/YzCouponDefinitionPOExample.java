package com.quatatec.couponfacade.models.po;

/**
 * Query conditions for t_yz_coupon_definition. No code builds criteria on it yet.
 */
public class YzCouponDefinitionPOExample {
}
