/*
 * Builds WHERE conditions for t_coupon_manual. Each Criteria method passes column-and-operator
 * text, the value and the property name to addCriterion and returns the same Criteria, so a caller
 * can chain filters on an id list, the valid flag, mq state, a send-time window and task status.
 */
package com.quatatec.couponfacade.models.po;

import java.util.Date;
import java.util.List;

public class CouponManualPOExample extends BaseExample<CouponManualPOExample.Criteria> {
    @Override
    protected Criteria createCriteriaInternal() {
        return new Criteria();
    }

    public static class Criteria extends BaseExample.GeneratedCriteria {
        public Criteria andCouponManualIdIn(List<Long> values) {
            addCriterion("coupon_manual_id in", values, "couponManualId");
            return this;
        }

        public Criteria andValidEqualTo(Boolean value) {
            addCriterion("valid =", value, "valid");
            return this;
        }

        public Criteria andMqStateEqualTo(Integer value) {
            addCriterion("mq_state =", value, "mqState");
            return this;
        }

        /**
         * Inclusive lower bound; pairing it with andSendTimeLessThanOrEqualTo gives a closed
         * window that keeps rows sent exactly at either end.
         */
        public Criteria andSendTimeGreaterThanOrEqualTo(Date value) {
            addCriterion("send_time >=", value, "sendTime");
            return this;
        }

        public Criteria andSendTimeLessThanOrEqualTo(Date value) {
            addCriterion("send_time <=", value, "sendTime");
            return this;
        }

        public Criteria andTaskStatusIn(List<Byte> values) {
            addCriterion("task_status in", values, "taskStatus");
            return this;
        }
    }
}
