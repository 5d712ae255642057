/*
 * Builds WHERE conditions for t_coupon_quota. Each Criteria method passes column-and-operator
 * text, the value and the property name to addCriterion and returns the same Criteria, so a search
 * can chain company, brand, names, batch, type and date windows.
 */
package com.quatatec.couponfacade.models.po;

import java.util.Date;

/**
 * CouponQuotaPO 的查询条件（MyBatis Generator 形式），只含代码用到的条件。
 */
public class CouponQuotaPOExample extends BaseExample<CouponQuotaPOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
        public Criteria andSysCompanyIdEqualTo(Long value) {
            addCriterion("sys_company_id =", value, "sysCompanyId");
            return this;
        }

        public Criteria andSysBrandIdEqualTo(Long value) {
            addCriterion("sys_brand_id =", value, "sysBrandId");
            return this;
        }

        /**
         * Exact match; andQuotaTopicOrCouponNameLike is the partial-text search.
         */
        public Criteria andCouponNameEqualTo(String value) {
            addCriterion("coupon_name =", value, "couponName");
            return this;
        }

        public Criteria andQuotaTopicEqualTo(String value) {
            addCriterion("quota_topic =", value, "quotaTopic");
            return this;
        }

        public Criteria andBatchNoEqualTo(String value) {
            addCriterion("batch_no =", value, "batchNo");
            return this;
        }

        public Criteria andCouponBrandIdEqualTo(Long value) {
            addCriterion("coupon_brand_id =", value, "couponBrandId");
            return this;
        }

        /**
         * Together with andStartDateLessThanOrEqualTo this bounds start_date on both sides,
         * inclusive, so a row that starts exactly on a bound is kept.
         */
        public Criteria andStartDateGreaterThanOrEqualTo(Date value) {
            addCriterion("start_date >=", value, "startDate");
            return this;
        }

        public Criteria andStartDateLessThanOrEqualTo(Date value) {
            addCriterion("start_date <=", value, "startDate");
            return this;
        }

        /**
         * Same inclusive pairing for end_date; the start and end windows can be combined to find
         * quotas that open and close inside given ranges.
         */
        public Criteria andEndDateGreaterThanOrEqualTo(Date value) {
            addCriterion("end_date >=", value, "endDate");
            return this;
        }

        public Criteria andEndDateLessThanOrEqualTo(Date value) {
            addCriterion("end_date <=", value, "endDate");
            return this;
        }

        /**
         * Gives an inclusive creation-time window when paired with andCreateDateLessThanOrEqualTo.
         */
        public Criteria andCreateDateGreaterThanOrEqualTo(Date value) {
            addCriterion("create_date >=", value, "createDate");
            return this;
        }

        public Criteria andCreateDateLessThanOrEqualTo(Date value) {
            addCriterion("create_date <=", value, "createDate");
            return this;
        }

        public Criteria andQuotaTypeEqualTo(Integer value) {
            addCriterion("quota_type =", value, "quotaType");
            return this;
        }

        /**
         * 配额主题或券名称匹配（一个条件内的 or）
         */
        public Criteria andQuotaTopicOrCouponNameLike(String value) {
            // Both like fragments bind the same value and form one condition, so a row passes when
            // either column matches, while the other chained criteria still apply.
            addOrCriterion("quota_topic like", "coupon_name like", value, "quotaTopicOrCouponName");
            return this;
        }
    }
}
