/*
 * Supplies only the Criteria type for t_rocket_log queries; it adds no filters, so only the
 * conditions that BaseExample.GeneratedCriteria itself offers apply.
 */
package com.quatatec.couponfacade.models.po;

/**
 * RocketLogPO 的查询条件（MyBatis Generator 形式），代码尚未用到任何条件。
 */
public class RocketLogPOExample extends BaseExample<RocketLogPOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
    }
}
