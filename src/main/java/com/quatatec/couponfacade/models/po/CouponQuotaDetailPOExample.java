package com.quatatec.couponfacade.models.po;

import java.util.ArrayList;
import java.util.List;

/**
 * CouponQuotaDetailPO 的查询条件（MyBatis Generator 形式），只含代码用到的条件。
 */
public class CouponQuotaDetailPOExample {
    protected String orderByClause;

    protected boolean distinct;

    protected List<Criteria> oredCriteria;

    public CouponQuotaDetailPOExample() {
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

        /**
         * Two columns matched against one value, joined by OR inside one criterion;
         * the mapper XML renders it as "(first ? or second ?)" with the value as a parameter.
         */
        protected void addOrCriterion(String condition, String secondCondition, Object value, String property) {
            if (value == null) {
                throw new RuntimeException("Value for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, secondCondition, value));
        }

        public Criteria andCouponQuotaIdEqualTo(Long value) {
            addCriterion("coupon_quota_id =", value, "couponQuotaId");
            return (Criteria) this;
        }

        /**
         * 店铺名称或导购姓名匹配（一个条件内的 or）
         */
        public Criteria andStoreOrStaffNameLike(String value) {
            addOrCriterion("store_name like", "staff_name like", value, "storeOrStaffName");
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

        private String secondCondition;

        private Object value;

        private Object secondValue;

        private boolean noValue;

        private boolean singleValue;

        private boolean betweenValue;

        private boolean listValue;

        private boolean orValue;

        private String typeHandler;

        public String getCondition() {
            return condition;
        }

        public String getSecondCondition() {
            return secondCondition;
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

        public boolean isOrValue() {
            return orValue;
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

        protected Criterion(String condition, String secondCondition, Object value) {
            super();
            this.condition = condition;
            this.secondCondition = secondCondition;
            this.value = value;
            this.orValue = true;
        }
    }
}
