/*
 * Builds WHERE conditions for pool and send detail queries. Each method appends one condition to
 * the current group and returns it for chaining. Every value is checked for null when it is added,
 * so a caller must guard any filter it may leave unset, or a RuntimeException naming the property
 * is thrown.
 */
package com.quatatec.couponfacade.models.po;

import java.util.List;

/**
 * CouponDifindustrySendDetailPO 的查询条件（MyBatis Generator 形式），只含代码用到的条件。
 */
public class CouponDifindustrySendDetailPOExample extends BaseExample<CouponDifindustrySendDetailPOExample.Criteria> {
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

        public Criteria andSourceBrandIdEqualTo(Long value) {
            addCriterion("source_brand_id =", value, "sourceBrandId");
            return this;
        }

        /**
         * Takes a Long, while the batch send detail example's condition on the same column name
         * takes a String.
         */
        public Criteria andCouponManualIdEqualTo(Long value) {
            addCriterion("coupon_manual_id =", value, "couponManualId");
            return this;
        }

        public Criteria andCouponQuotaIdEqualTo(Long value) {
            addCriterion("coupon_quota_id =", value, "couponQuotaId");
            return this;
        }

        public Criteria andBusinessTypeEqualTo(String value) {
            addCriterion("business_type =", value, "businessType");
            return this;
        }

        public Criteria andBusinessIdEqualTo(Long value) {
            addCriterion("business_id =", value, "businessId");
            return this;
        }

        public Criteria andSendGuideIdEqualTo(Long value) {
            addCriterion("send_guide_id =", value, "sendGuideId");
            return this;
        }

        /**
         * Stores the list as the value, which makes it a list criterion. A null list throws, but
         * an empty list passes this check.
         */
        public Criteria andSendGuideIdIn(List<Long> values) {
            addCriterion("send_guide_id in", values, "sendGuideId");
            return this;
        }

        /**
         * With "1", selects rows whose coupon has not been sent yet, following the field's
         * documented placeholder.
         */
        public Criteria andSendMemberCodeEqualTo(String value) {
            addCriterion("send_member_code =", value, "sendMemberCode");
            return this;
        }

        /**
         * The <> counterpart: with "1" it keeps only rows already sent to a member. SQL <> never
         * matches NULL, so rows with a null send_member_code drop out as well.
         */
        public Criteria andSendMemberCodeNotEqualTo(String value) {
            addCriterion("send_member_code <>", value, "sendMemberCode");
            return this;
        }

        public Criteria andSendMemberCodeIn(List<String> values) {
            addCriterion("send_member_code in", values, "sendMemberCode");
            return this;
        }

        /**
         * Takes a Byte to match the field type, so an int literal must be cast, for example (byte)
         * 1.
         */
        public Criteria andSendStatusEqualTo(Byte value) {
            addCriterion("send_status =", value, "sendStatus");
            return this;
        }

        public Criteria andSendFailReasonEqualTo(String value) {
            addCriterion("send_fail_reason =", value, "sendFailReason");
            return this;
        }

        /**
         * Boolean.TRUE selects live rows. Null cannot be passed to mean any value.
         */
        public Criteria andValidEqualTo(Boolean value) {
            addCriterion("valid =", value, "valid");
            return this;
        }

        /**
         * Matches by primary key, for example the reserved detail id carried in
         * SendCouponDifindustryBo.
         */
        public Criteria andCouponDifindustrySendDetailIdEqualTo(Long value) {
            addCriterion("coupon_difindustry_send_detail_id =", value, "couponDifindustrySendDetailId");
            return this;
        }
    }
}
