/*
 * Builds queries on the batch send detail table. Its only condition matches coupon_manual_id as a
 * String, and a null id throws before any query runs.
 */
package com.quatatec.couponfacade.models.po;

public class CouponBatchSendDetailPOExample extends BaseExample<CouponBatchSendDetailPOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
        public Criteria andCouponManualIdEqualTo(String value) {
            addCriterion("coupon_manual_id =", value, "couponManualId");
            return this;
        }
    }
}
