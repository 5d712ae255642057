/*
 * Builds WHERE conditions for t_coupon_quota_detail: the rows of one quota, optionally narrowed by
 * a text match on store or staff name.
 */
package com.quatatec.couponfacade.models.po;

/**
 * CouponQuotaDetailPO 的查询条件（MyBatis Generator 形式），只含代码用到的条件。
 */
public class CouponQuotaDetailPOExample extends BaseExample<CouponQuotaDetailPOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
        public Criteria andCouponQuotaIdEqualTo(Long value) {
            addCriterion("coupon_quota_id =", value, "couponQuotaId");
            return this;
        }

        /**
         * 店铺名称或导购姓名匹配（一个条件内的 or）
         */
        public Criteria andStoreOrStaffNameLike(String value) {
            // The two like fragments share the single value; storeOrStaffName labels the pair and
            // names no field of CouponQuotaDetailPO.
            addOrCriterion("store_name like", "staff_name like", value, "storeOrStaffName");
            return this;
        }
    }
}
