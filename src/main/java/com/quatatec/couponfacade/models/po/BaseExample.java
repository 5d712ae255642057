/*
 * Builds dynamic WHERE and ORDER BY input for MyBatis mapper queries. An example holds a list of
 * criteria groups, and each group holds Criterion objects. A subclass supplies
 * createCriteriaInternal and typed and... methods, each of which calls addCriterion with a column
 * fragment and returns the group for chaining. A Criterion reports through its flags whether its
 * value is single, between, a list, or an OR pair, so the renderer can pick the matching form.
 */
package com.quatatec.couponfacade.models.po;

import java.util.ArrayList;
import java.util.List;

/**
 * What every *Example shares (MyBatis Generator shape): the OR-ed criteria, the order, and the
 * criteria that the mappers' Example_Where_Clause renders. Each Example adds only the
 * criteria methods its callers use.
 */
public abstract class BaseExample<C extends BaseExample.GeneratedCriteria> {
    /**
     * Stored as given, for example "create_date desc"; null until set.
     */
    protected String orderByClause;

    /**
     * Starts empty. or() always appends a group, while createCriteria() appends only the first
     * one.
     */
    protected List<C> oredCriteria = new ArrayList<>();

    public void setOrderByClause(String orderByClause) {
        this.orderByClause = orderByClause;
    }

    public String getOrderByClause() {
        return orderByClause;
    }

    public List<C> getOredCriteria() {
        return oredCriteria;
    }

    /**
     * Always appends a new group, so two calls give two groups even if neither gets a condition.
     */
    public C or() {
        C criteria = createCriteriaInternal();
        oredCriteria.add(criteria);
        return criteria;
    }

    /**
     * Adds the new group only while the list is empty. On a second call the returned criteria is
     * detached, and any conditions added to it are lost: createCriteria() then createCriteria()
     * leaves only the first group in oredCriteria.
     */
    public C createCriteria() {
        C criteria = createCriteriaInternal();
        if (oredCriteria.size() == 0) {
            oredCriteria.add(criteria);
        }
        return criteria;
    }

    /**
     * Each subclass returns a fresh instance of its own Criteria, which fixes C for or() and
     * createCriteria().
     */
    protected abstract C createCriteriaInternal();

    /**
     * One group of conditions. Subclasses add typed methods that each call addCriterion and return
     * this.
     */
    public abstract static class GeneratedCriteria {
        protected List<Criterion> criteria = new ArrayList<>();

        /**
         * False for a group with no conditions, such as one made by or() and never filled.
         */
        public boolean isValid() {
            return criteria.size() > 0;
        }

        public List<Criterion> getCriteria() {
            return criteria;
        }

        /**
         * Throws a RuntimeException naming the property when the value is null, so an unset filter
         * never becomes a comparison with null. A List value is stored as is and reported by
         * isListValue.
         */
        protected void addCriterion(String condition, Object value, String property) {
            if (value == null) {
                throw new RuntimeException("Value for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, null, value, null, false));
        }

        /**
         * Both bounds are required and are stored in order, as value and secondValue, with between
         * set.
         */
        protected void addCriterion(String condition, Object value1, Object value2, String property) {
            if (value1 == null || value2 == null) {
                throw new RuntimeException("Between values for " + property + " cannot be null");
            }
            criteria.add(new Criterion(condition, null, value1, value2, true));
        }

        /**
         * Two columns matched against one value, joined by OR inside one criterion; the mapper XML
         * renders it as "(first ? or second ?)" with the value as a parameter.
         */
        protected void addOrCriterion(String condition, String secondCondition, Object value, String property) {
            if (value == null) {
                throw new RuntimeException("Value for " + property + " cannot be null");
            }
            // Having a second condition is what marks an OR pair: isOrValue becomes true, and
            // isSingleValue and isListValue become false.
            criteria.add(new Criterion(condition, secondCondition, value, null, false));
        }
    }

    /**
     * Immutable description of one condition: the column fragment, up to two values, and the flags
     * from which the type getters are derived.
     */
    public static class Criterion {
        private final String condition;

        private final String secondCondition;

        private final Object value;

        private final Object secondValue;

        private final boolean between;

        protected Criterion(String condition, String secondCondition, Object value, Object secondValue, boolean between) {
            this.condition = condition;
            this.secondCondition = secondCondition;
            this.value = value;
            this.secondValue = secondValue;
            this.between = between;
        }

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

        /**
         * True only for a plain comparison. For example, "task_id =" with "T1" is single, but a
         * List value, a between or an OR pair is not. For criteria built by the methods above,
         * exactly one type flag is true.
         */
        public boolean isSingleValue() {
            return value != null && !between && secondCondition == null && !(value instanceof List<?>);
        }

        public boolean isBetweenValue() {
            return between;
        }

        /**
         * A List value with no second condition. The list's element type is not checked.
         */
        public boolean isListValue() {
            return value instanceof List<?> && secondCondition == null;
        }

        public boolean isOrValue() {
            return secondCondition != null;
        }
    }
}
