package com.quatatec.couponfacade.models.po;

/**
 * Query conditions for t_coupon_definition_code. No code builds criteria on it yet.
 */
public class CouponDefinitionCodePOExample {
}
