/*
 * Checks the three use listeners: online use, offline use counted on a batch task, and offline use
 * that records the member, sends notices and issues a transfer coupon. Each test prepares
 * definitions and coupons through the lane helpers, publishes one message and polls for its
 * effect. It then calls the listener bean directly with a repeat or faulty message; those calls
 * run synchronously, so the asserts after them see the final state. A repeat use must leave the
 * first use's data in place.
 */
package com.quatatec.couponservice.use;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.quatatec.couponservice.kafka.mq.MqAllCouponOfflineUse;
import com.quatatec.couponservice.kafka.mq.MqCouponOfflineUseSit;
import com.quatatec.couponservice.rocketmq.messagelisterner.OnlineCouponUseConsumer;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Q8 online_coupon_use, Q9 ALL_COUPON_OFFLINE_USE, Q10 COUPON_OFFLINE_USE_SIT. */
class CouponUseTest extends UseTestSupport {

    @Autowired
    OnlineCouponUseConsumer onlineUse;
    @Autowired
    MqAllCouponOfflineUse allOfflineUse;
    @Autowired
    MqCouponOfflineUseSit offlineUseSit;

    /**
     * Wraps a body as a direct delivery with the fixed key U-direct, for synchronous calls to the
     * listeners.
     */
    private static ConsumerMessage<String> message(String topic, String body) {
        return new ConsumerMessage<>(body, topic, null, null, "U-direct", 0);
    }

    /**
     * Compares with compareTo, so 20.5 matches a stored 20.50; the actual value becomes the
     * failure message.
     */
    private static void assertAmount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual), String.valueOf(actual));
    }

    @Test
    void q8OnlineUseMarksTheCouponUsedAndLeavesAUsedOrUnknownOne() throws Exception {
        definition(15101, 1, null);
        coupon("U15101", 15101, 20, "150", null);
        // useTime is given here in epoch milliseconds, while the offline topics send it as a text
        // timestamp.
        publish("online_coupon_use", null, "{\"couponCode\":\"U15101\",\"sysCompanyId\":1,\"offlineUseStoreId\":1003,"
                + "\"useBusinessCode\":\"UON15101\",\"useBusinessAmount\":20.5,\"useTime\":1781000000000}");
        // Status 30 together with is_use true is the used state that the other tests also expect.
        assertTrue(await(30, () -> status("U15101") == 30));
        Map<String, Object> row = coupon("U15101");
        assertEquals(Boolean.TRUE, row.get("is_use"));
        assertEquals(1003L, ((Number) row.get("use_store_id")).longValue());
        assertEquals("UON15101", row.get("use_business_code"));
        assertAmount("20.5", row.get("use_business_amount"));
        assertEquals(1781000000000L, ((java.util.Date) row.get("use_time")).getTime());

        // a second use of the same coupon changes nothing; a coupon that does not exist is logged and left
        onlineUse.onMessage(message("online_coupon_use", "{\"couponCode\":\"U15101\",\"sysCompanyId\":1,\"offlineUseStoreId\":1001,\"useBusinessCode\":\"UON15101-2\"}"));
        // An unknown code must return without throwing, or the test fails at this call.
        onlineUse.onMessage(message("online_coupon_use", "{\"couponCode\":\"U15199\",\"sysCompanyId\":1,\"useBusinessCode\":\"UON15199\"}"));
        // Still the first business code: the second use, with store 1001 and code UON15101-2, was
        // not written.
        assertEquals("UON15101", coupon("U15101").get("use_business_code"));
    }

    @Test
    void q9AllOfflineUseMarksTheCouponUsedOnceAndCountsItOnItsBatchTask() throws Exception {
        definition(15111, 2, null);
        // Recreates task 15111 so that its counters start from this run.
        jdbc.update("delete from t_coupon_manual where coupon_manual_id = 15111");
        jdbc.update("insert into t_coupon_manual (coupon_manual_id, sys_company_id, sys_brand_id, task_name, coupon_definition_id, task_status)"
                + " values (15111, 1, 101, 'U task', '15111', 30)");
        // The last argument, 15111, links the coupon to the task whose use_count the await
        // watches.
        coupon("U15111", 15111, 20, "100", 15111L);
        String body = "{\"couponCode\":\"U15111\",\"companyCode\":\"C001\",\"useStoreCode\":\"S1001\",\"useBusinessCode\":\"UORD15111\","
                + "\"useBusinessAmount\":99.5,\"useTime\":\"2026-03-01 10:00:00\",\"discountMoney\":10}";
        publish("ALL_COUPON_OFFLINE_USE", null, body);
        assertTrue(await(30, () -> jdbc.queryForObject("select use_count from t_coupon_manual where coupon_manual_id = 15111", Integer.class) == 1));
        Map<String, Object> row = coupon("U15111");
        assertEquals(30, ((Number) row.get("coupon_status")).intValue());
        assertEquals(Boolean.TRUE, row.get("is_use"));
        assertEquals(1001L, ((Number) row.get("use_store_id")).longValue());
        assertEquals("UORD15111", row.get("use_business_code"));
        assertAmount("99.5", row.get("use_business_amount"));
        assertEquals(java.sql.Timestamp.valueOf("2026-03-01 10:00:00"), row.get("use_time"));
        Map<String, Object> task = jdbc.queryForMap("select * from t_coupon_manual where coupon_manual_id = 15111");
        // The task collects the order amount and the discountMoney of the use.
        assertAmount("99.5", task.get("use_business_amount"));
        assertAmount("10", task.get("use_discount_money"));
        assertFalse(recorded("ThirdBusinessServiceFeign.asyn", "UORD15111").isEmpty());

        // the same message again finds the coupon used: it writes and counts nothing
        allOfflineUse.onMessage(message("ALL_COUPON_OFFLINE_USE", body.replace("UORD15111", "UORD15111-2")));
        assertEquals("UORD15111", coupon("U15111").get("use_business_code"));
        assertEquals(1, jdbc.queryForObject("select use_count from t_coupon_manual where coupon_manual_id = 15111", Integer.class));
    }

    @Test
    void q10OfflineUseRecordsTheOrderMemberSendsTheNoticesAndIssuesTheTransferCoupon() throws Exception {
        definition(15121, 2, null);
        definition(15122, 1, null);
        // Removes coupons of the transfer definition left by earlier runs, so the count below sees
        // only this run's transfer coupon.
        jdbc.update("delete from t_coupon_entity where coupon_definition_id = '15122'");
        coupon("U15121", 15121, 20, "150", null);
        coupon("U15122", 15121, 20, "150", null);
        // Marks U15121 to hand a coupon of definition 15122 to member M0002 once it is used;
        // U15122 stays plain for the drop check.
        jdbc.update("update t_coupon_entity set transfer_send = 1, transfer_coupon_definition_id = 15122, transfer_member_code = 'M0002'"
                + " where coupon_code = 'U15121'");
        publish("COUPON_OFFLINE_USE_SIT", null, "{\"couponCode\":\"U15121\",\"companyCode\":\"C001\",\"useStoreCode\":\"S1002\","
                + "\"useBusinessCode\":\"ORD-101-0001\",\"useBusinessAmount\":50,\"useTime\":\"2026-03-01 11:00:00\"}");
        // the transfer coupon is issued last, through the simple-send message
        assertTrue(await(30, () -> jdbc.queryForObject("select count(*) from t_coupon_entity where coupon_definition_id = '15122'"
                + " and member_code = 'M0002'", Integer.class) == 1));
        // The transfer coupon is awaited first because it comes last, so the use columns checked
        // here are already written.
        Map<String, Object> row = coupon("U15121");
        assertEquals(30, ((Number) row.get("coupon_status")).intValue());
        assertEquals(1002L, ((Number) row.get("use_store_id")).longValue());
        // use_from 4 and use_member_code M0001 are what this topic is expected to record.
        assertEquals(4, ((Number) row.get("use_from")).intValue());
        assertEquals("M0001", row.get("use_member_code"));
        // The business code is forwarded to the WeChat use notice as its orderNo.
        assertEquals("ORD-101-0001", recorded("WechatCouponServiceFeign.couponUse", "U15121").get(0).getString("orderNo"));
        assertFalse(recorded("WeChatAppletSubscribeMessageServiceFeign.couponUse", "U15121").isEmpty());
        assertFalse(recorded("StandardMessageSmsFeign.sendSingleMessage", "U15121").isEmpty());

        // a message without company code is dropped
        offlineUseSit.onMessage(message("COUPON_OFFLINE_USE_SIT", "{\"couponCode\":\"U15122\",\"companyCode\":\" \",\"useBusinessCode\":\"UORD15122\"}"));
        // A company code made only of a blank counts as missing, so the coupon keeps status 20.
        assertEquals(20, status("U15122"));
    }
}
