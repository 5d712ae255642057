package com.quatatec.couponfacade.models.po;

import java.util.ArrayList;
import java.util.List;

/**
 * CouponDifindustrySendDetailPO 的查询条件（MyBatis Generator 形式），只含代码用到的条件。
 */
public class CouponDifindustrySendDetailPOExample {
    protected String orderByClause;

    protected boolean distinct;

    protected List<Criteria> oredCriteria;

    public CouponDifindustrySendDetailPOExample() {
        oredCriteria = new ArrayList<>();
    }

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public List<Criteria> getOredCriteria() {
        return oredCriteria;
    }

    public void or(Criteria criteria) {
        oredCriteria.add(criteria);
    }

    public Criteria or() {
        Criteria criteria = createCriteriaInternal();
        oredCriteria.add(criteria);
        return criteria;
    }

    public Criteria createCriteria() {
        Criteria criteria = createCriteriaInternal();
        if (oredCriteria.size() == 0) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public void clear() {
        oredCriteria.clear();
        orderByClause = null;
        distinct = false;
    }

    protected abstract static class GeneratedCriteria {
        protected List<Criterion> criteria;

        protected GeneratedCriteria() {
            super();
            criteria = new ArrayList<>();
        }

        public boolean isValid() {
            return criteria.size() > 0;
        }

        public List<Criterion> getAllCriteria() {
            return criteria;
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }

        protected void addCriterion(String condition, Object value, String property) {
            if (value == null) {
                throw new RuntimeException("Value for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, value));
        }

        public Criteria andSysCompanyIdEqualTo(Long value) {
            addCriterion("sys_company_id =", value, "sysCompanyId");
            return (Criteria) this;
        }

        public Criteria andSysBrandIdEqualTo(Long value) {
            addCriterion("sys_brand_id =", value, "sysBrandId");
            return (Criteria) this;
        }

        public Criteria andSourceBrandIdEqualTo(Long value) {
            addCriterion("source_brand_id =", value, "sourceBrandId");
            return (Criteria) this;
        }

        public Criteria andCouponManualIdEqualTo(Long value) {
            addCriterion("coupon_manual_id =", value, "couponManualId");
            return (Criteria) this;
        }

        public Criteria andCouponQuotaIdEqualTo(Long value) {
            addCriterion("coupon_quota_id =", value, "couponQuotaId");
            return (Criteria) this;
        }

        public Criteria andBusinessTypeEqualTo(String value) {
            addCriterion("business_type =", value, "businessType");
            return (Criteria) this;
        }

        public Criteria andBusinessIdEqualTo(Long value) {
            addCriterion("business_id =", value, "businessId");
            return (Criteria) this;
        }

        public Criteria andSendGuideIdEqualTo(Long value) {
            addCriterion("send_guide_id =", value, "sendGuideId");
            return (Criteria) this;
        }

        public Criteria andSendGuideIdIn(List<Long> values) {
            addCriterion("send_guide_id in", values, "sendGuideId");
            return (Criteria) this;
        }

        public Criteria andSendMemberCodeEqualTo(String value) {
            addCriterion("send_member_code =", value, "sendMemberCode");
            return (Criteria) this;
        }

        public Criteria andSendMemberCodeNotEqualTo(String value) {
            addCriterion("send_member_code <>", value, "sendMemberCode");
            return (Criteria) this;
        }

        public Criteria andSendMemberCodeIn(List<String> values) {
            addCriterion("send_member_code in", values, "sendMemberCode");
            return (Criteria) this;
        }

        public Criteria andSendStatusEqualTo(Byte value) {
            addCriterion("send_status =", value, "sendStatus");
            return (Criteria) this;
        }

        public Criteria andSendFailReasonEqualTo(String value) {
            addCriterion("send_fail_reason =", value, "sendFailReason");
            return (Criteria) this;
        }

        public Criteria andValidEqualTo(Boolean value) {
            addCriterion("valid =", value, "valid");
            return (Criteria) this;
        }

        public Criteria andCouponDifindustrySendDetailIdEqualTo(Long value) {
            addCriterion("coupon_difindustry_send_detail_id =", value, "couponDifindustrySendDetailId");
            return (Criteria) this;
        }
    }

    public static class Criteria extends GeneratedCriteria {

        protected Criteria() {
            super();
        }
    }

    public static class Criterion {
        private String condition;

        private Object value;

        private Object secondValue;

        private boolean noValue;

        private boolean singleValue;

        private boolean betweenValue;

        private boolean listValue;

        private String typeHandler;

        public String getCondition() {
            return condition;
        }

        public Object getValue() {
            return value;
        }

        public Object getSecondValue() {
            return secondValue;
        }

        public boolean isNoValue() {
            return noValue;
        }

        public boolean isSingleValue() {
            return singleValue;
        }

        public boolean isBetweenValue() {
            return betweenValue;
        }

        public boolean isListValue() {
            return listValue;
        }

        public String getTypeHandler() {
            return typeHandler;
        }

        protected Criterion(String condition, Object value) {
            super();
            this.condition = condition;
            this.value = value;
            if (value instanceof List<?>) {
                this.listValue = true;
            } else {
                this.singleValue = true;
            }
        }
    }
}
