package com.quatatec.couponservice.send2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.vo.SendCouponAsyncRequestBOMQ;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.couponservice.offlinemq.messageofflinelisterner.TopicSendCouponConsumer;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Q4 quatatec_topic_send_coupon_simple and Q5 quatatec_topic_send_coupon_simple_webhook: one coupon with the code of
 * the message, from the definition (plus the money row of the task), then the online notices or the push to the ERP.
 */
class SimpleSendTopicTest extends Send2TestSupport {

    /**
     * Reads the columns both tests compare; queryForMap needs exactly one row per code, which the
     * run-unique codes from code() provide.
     */
    private static final String ROW = "select money, coupon_status, member_code, send_type, send_business_id, valid_date_start,"
            + " valid_date_end from t_coupon_entity where coupon_code = ?";

    @Autowired
    TopicSendCouponConsumer simpleConsumer;

    @Test
    void q4OfflineCouponCarriesTaskMoneyAndOnlineCouponIsAnnounced() throws Exception {
        // The two definitions differ only in the last argument: use channel 2 (offline) for 14021
        // and 1 (online) for 14022, which decides whether the coupon is pushed to the ERP or
        // announced online.
        definition(14021, 1, 2, 2);
        definition(14022, 1, 2, 1);
        String task = "S2T" + run(), offline = code("Q"), online = code("Q");
        // Money row for this task only: 5 is added to the definition's money of 40, so the offline
        // coupon is expected at 45.
        jdbc.update("insert into t_coupon_definition_money (sys_company_id, sys_brand_id, coupon_definition_id, task_id, money_add)"
                + " values (1, 101, 14021, ?, 5)", task);
        SendCouponAsyncRequestBOMQ first = message(14021, offline, task);
        SendCouponAsyncRequestBOMQ second = message(14022, online, null);
        // Gift bag id and last-coupon flag on the online message; the test later expects the id in
        // Redis under GiftBagCoupon-<code>.
        second.getVo().setMktGiftBagId(14099L);
        second.getVo().setIsGiftBagLastCoupon((byte) 1);
        publish("quatatec_topic_send_coupon_simple", null, first);
        publish("quatatec_topic_send_coupon_simple", null, second);

        // Polls for up to 30 seconds until both codes exist, since the listener writes
        // asynchronously.
        assertTrue(await(30, () -> count("select count(*) from t_coupon_entity where coupon_code in (?, ?)", offline, online) == 2));
        Map<String, Object> row = jdbc.queryForMap(ROW, offline);
        // Uses compareTo rather than equals so that a stored scale such as 45.00 still matches.
        assertEquals(0, new BigDecimal("45").compareTo((BigDecimal) row.get("money")));
        assertEquals(10, ((Number) row.get("coupon_status")).intValue());
        // Send type 7 and business id 14200 are copied straight from the message VO built in
        // message().
        assertEquals("7", row.get("send_type"));
        assertEquals(14200L, ((Number) row.get("send_business_id")).longValue());
        assertTrue(await(10, () -> !recorded("ConnectorServiceFeign.singlecoupon", offline).isEmpty()));
        // S2E14001 is the card number of member S2M14001, not its member code.
        assertEquals("S2E14001", recorded("ConnectorServiceFeign.singlecoupon", offline).get(0).getString("memberCode"));

        assertEquals(20, status(online));
        assertTrue(await(10, () -> !recorded("WechatCouponServiceFeign.couponReceive", online).isEmpty()));
        assertEquals("14099", redis.stringGetStringByKey("GiftBagCoupon-" + online));
        assertFalse(recorded("ThirdBusinessServiceFeign.asyn", online).isEmpty());
        // The online coupon must not be pushed to the ERP connector.
        assertTrue(recorded("ConnectorServiceFeign.singlecoupon", online).isEmpty());
        // Redelivers the same message straight to the consumer, synchronously, so the count check
        // right after sees its outcome: still one row for the code.
        simpleConsumer.onMessage(new ConsumerMessage<>(second, "quatatec_topic_send_coupon_simple", null, null, "S2-" + online, 1));
        assertEquals(1, count("select count(*) from t_coupon_entity where coupon_code = ?", online));
    }

    /** A delayed coupon is pushed with its own dates, not the definition's stored ones; a task without money row keeps the face value. */
    @Test
    void q5WebhookDelayedCouponPushedWithItsDates() throws Exception {
        // Valid type 3 uses the helper's delay of 5 days for 10 days; the definition's stored 2020
        // dates must not be used.
        definition(14023, 1, 3, 2);
        String c = code("W");
        // The task id has no money row, so the money stays at the definition's 40.
        publish("quatatec_topic_send_coupon_simple_webhook", null, message(14023, c, "S2T-none-" + run()));

        assertTrue(await(30, () -> !recorded("ConnectorServiceFeign.singlecoupon", c).isEmpty()));
        Map<String, Object> row = jdbc.queryForMap(ROW, c);
        assertEquals(0, new BigDecimal("40").compareTo((BigDecimal) row.get("money")));
        // Expected window runs from the start of today plus 5 days to 23:59:59 of today plus 14
        // days, ten calendar days in all, in the system time zone; a run on day 1 gives days 6 to
        // 15.
        Date start = Date.from(LocalDate.now().plusDays(5).atStartOfDay(ZoneId.systemDefault()).toInstant());
        Date end = Date.from(LocalDate.now().plusDays(14).atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant());
        assertEquals(start.getTime(), ((Date) row.get("valid_date_start")).getTime());
        assertEquals(end.getTime(), ((Date) row.get("valid_date_end")).getTime());
        // The pushed payload carries the dates as epoch milliseconds, compared against the same
        // expected values.
        JSONObject pushed = recorded("ConnectorServiceFeign.singlecoupon", c).get(0);
        assertEquals(start.getTime(), pushed.getLongValue("validDateStart"));
        assertEquals(end.getTime(), pushed.getLongValue("validDateEnd"));
        assertEquals("S2E14001", pushed.getString("memberCode"));
    }

    /**
     * The VO holds the definition, member S2M14001, task, send type and business id, while the
     * coupon code travels on the outer BO.
     */
    private static SendCouponAsyncRequestBOMQ message(long definitionId, String couponCode, String taskId) {
        SendCouponSimpleRequestVO vo = new SendCouponSimpleRequestVO();
        vo.setCouponDefinitionId(definitionId);
        vo.setMemberCode("S2M14001");
        vo.setTaskId(taskId);
        vo.setSendType("7");
        vo.setSendBussienId(14200L);
        vo.setBrandCode("B101");
        SendCouponAsyncRequestBOMQ bo = new SendCouponAsyncRequestBOMQ();
        bo.setVo(vo);
        bo.setCoupon(couponCode);
        return bo;
    }
}
