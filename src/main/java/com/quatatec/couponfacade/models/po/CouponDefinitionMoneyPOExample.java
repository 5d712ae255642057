/*
 * Builds queries on the definition money table by task id only. A null task id throws a
 * RuntimeException when the condition is added.
 */
package com.quatatec.couponfacade.models.po;

public class CouponDefinitionMoneyPOExample extends BaseExample<CouponDefinitionMoneyPOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
        public Criteria andTaskIdEqualTo(String value) {
            addCriterion("task_id =", value, "taskId");
            return this;
        }
    }
}
