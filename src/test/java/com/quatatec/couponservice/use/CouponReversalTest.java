/*
 * Checks that both reversal topics turn a used coupon back to unused and keep its old use in
 * t_coupon_reversql_record. It also checks that a message lacking a brand or company code changes
 * nothing. usedCoupon prepares the starting state for both tests; the first test publishes and
 * polls, while the second calls the listener directly so its outcome is known when the call
 * returns.
 */
package com.quatatec.couponservice.use;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.quatatec.couponservice.kafka.mq.MqCouponOfflineReversal;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Q11 COUPON_OFFLINE_REVERSAL, Q12 ALL_COUPON_OFFLINE_REVERSAL. */
class CouponReversalTest extends UseTestSupport {

    @Autowired
    MqCouponOfflineReversal offlineReversal;

    /** A used coupon of definition 15201 with its use recorded. */
    private void usedCoupon(String code) {
        // Stored through the shared helper with 30 in the third argument, the value the drop test
        // expects to survive, then given the use columns (store 1001, business code UORD-<code>,
        // amount 88) that a reversal must clear and copy.
        coupon(code, 15201, 30, "150", null);
        jdbc.update("update t_coupon_entity set use_store_id = 1001, use_business_code = ?, use_business_amount = 88, use_time = now()"
                + " where coupon_code = ?", "UORD-" + code, code);
    }

    @Test
    void q11AndQ12ReversalMakeTheUsedCouponUnusedAndRecordIt() throws Exception {
        definition(15201, 2, null);
        usedCoupon("U15201");
        usedCoupon("U15202");
        // Clears records left by earlier runs so that queryForMap below finds exactly one row per
        // code.
        jdbc.update("delete from t_coupon_reversql_record where coupon_code in ('U15201', 'U15202')");
        publish("COUPON_OFFLINE_REVERSAL", null, "{\"couponCode\":\"U15201\",\"brandCode\":\"B101\",\"companyCode\":\"C001\"}");
        publish("ALL_COUPON_OFFLINE_REVERSAL", null, "{\"couponCode\":\"U15202\",\"brandCode\":\"B101\",\"companyCode\":\"C001\"}");
        for (String code : new String[] {"U15201", "U15202"}) {
            // The code is passed as the failure message, which shows which topic's coupon did not
            // turn.
            assertTrue(await(30, () -> status(code) == 20), code);
            Map<String, Object> row = coupon(code);
            assertEquals(Boolean.FALSE, row.get("is_use"));
            assertNull(row.get("use_store_id"));
            assertNull(row.get("use_business_code"));
            assertNull(row.get("use_time"));
            Map<String, Object> record = jdbc.queryForMap("select * from t_coupon_reversql_record where coupon_code = ?", code);
            assertEquals("UORD-" + code, record.get("use_business_code"));
            assertEquals(1001L, ((Number) record.get("use_store_id")).longValue());
        }
    }

    @Test
    void aReversalWithoutBrandOrCompanyCodeIsDropped() {
        definition(15201, 2, null);
        usedCoupon("U15203");
        // One body has an empty brand code and the other has no company code at all.
        for (String body : new String[] {
            "{\"couponCode\":\"U15203\",\"brandCode\":\"\",\"companyCode\":\"C001\"}",
            "{\"couponCode\":\"U15203\",\"brandCode\":\"B101\"}"}) {
            offlineReversal.onMessage(new ConsumerMessage<>(body, "COUPON_OFFLINE_REVERSAL", null, null, "U-direct", 0));
        }
        // Status 30 and the unchanged use business code show that neither body was applied.
        assertEquals(30, status("U15203"));
        assertEquals("UORD-U15203", coupon("U15203").get("use_business_code"));
    }
}
