package com.quatatec.couponfacade.models.po;

/**
 * RocketLogPO 的查询条件（MyBatis Generator 形式），只含代码用到的条件。
 */
public class RocketLogPOExample extends BaseExample<RocketLogPOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
        public Criteria andMsgIdEqualTo(String value) {
            addCriterion("msg_id =", value, "msgId");
            return this;
        }
    }
}
