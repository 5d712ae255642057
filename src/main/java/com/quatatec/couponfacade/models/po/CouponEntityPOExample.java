/*
 * Builds WHERE conditions for t_coupon_entity through the Criteria below. A caller obtains a
 * Criteria from BaseExample and chains its methods; each method passes a column-plus-operator
 * fragment, the bound value and the bean property name to addCriterion, then returns the same
 * Criteria so the calls chain.
 */
package com.quatatec.couponfacade.models.po;

import java.util.List;

public class CouponEntityPOExample extends BaseExample<CouponEntityPOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        // Lets BaseExample hand out this subclass's Criteria, so the typed methods below are
        // reachable.
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
        public Criteria andCouponEntityIdEqualTo(Long value) {
            addCriterion("coupon_entity_id =", value, "couponEntityId");
            return this;
        }

        /**
         * Keep the list non-empty: an in-list with no items is not valid SQL.
         */
        public Criteria andCouponEntityIdIn(List<Long> values) {
            addCriterion("coupon_entity_id in", values, "couponEntityId");
            return this;
        }

        public Criteria andCouponCodeEqualTo(String value) {
            addCriterion("coupon_code =", value, "couponCode");
            return this;
        }

        public Criteria andSysCompanyIdEqualTo(Long value) {
            addCriterion("sys_company_id =", value, "sysCompanyId");
            return this;
        }

        public Criteria andSysBrandIdEqualTo(Long value) {
            addCriterion("sys_brand_id =", value, "sysBrandId");
            return this;
        }

        public Criteria andCouponStatusEqualTo(Byte value) {
            addCriterion("coupon_status =", value, "couponStatus");
            return this;
        }

        public Criteria andValidEqualTo(Boolean value) {
            addCriterion("valid =", value, "valid");
            return this;
        }
    }
}
