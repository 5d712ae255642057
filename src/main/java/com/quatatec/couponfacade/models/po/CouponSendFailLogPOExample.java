package com.quatatec.couponfacade.models.po;

public class CouponSendFailLogPOExample extends BaseExample<CouponSendFailLogPOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
        public Criteria andCouponEntityIdEqualTo(Long value) {
            addCriterion("coupon_entity_id =", value, "couponEntityId");
            return this;
        }

        public Criteria andCouponCodeEqualTo(String value) {
            addCriterion("coupon_code =", value, "couponCode");
            return this;
        }

        public Criteria andValidEqualTo(Boolean value) {
            addCriterion("valid =", value, "valid");
            return this;
        }
    }
}
