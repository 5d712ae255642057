/*
 * Builds coupon definition queries by a list of ids or by the ERP definition code.
 */
package com.quatatec.couponfacade.models.po;

import java.util.List;

public class CouponDefinitionPOExample extends BaseExample<CouponDefinitionPOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
        /**
         * Passes the List itself as the value, so the criterion reports isListValue true. A null
         * list throws, but an empty list passes this check.
         */
        public Criteria andCouponDefinitionIdIn(List<Long> values) {
            addCriterion("coupon_definition_id in", values, "couponDefinitionId");
            return this;
        }

        public Criteria andErpCouponDefinitionCodeEqualTo(String value) {
            addCriterion("erp_coupon_definition_code =", value, "erpCouponDefinitionCode");
            return this;
        }
    }
}
