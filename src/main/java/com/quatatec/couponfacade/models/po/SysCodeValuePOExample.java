/*
 * Builds WHERE conditions for t_sys_code_value; only the valid-flag filter exists.
 */
package com.quatatec.couponfacade.models.po;

/**
 * SysCodeValuePO 的查询条件（MyBatis Generator 形式），只含代码用到的条件。
 */
public class SysCodeValuePOExample extends BaseExample<SysCodeValuePOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
        /**
         * Boolean, so passing true keeps only rows whose valid column is true.
         */
        public Criteria andValidEqualTo(Boolean value) {
            addCriterion("valid =", value, "valid");
            return this;
        }
    }
}
