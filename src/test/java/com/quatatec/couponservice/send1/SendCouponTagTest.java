/*
 * Exercises the send consumers chosen by message tag (online, all-channel, pre-issued or staff,
 * and simple). Messages reach them through the broker, through their producer services, or through
 * direct calls to the consumer beans with a chosen message id. Each test prepares its own
 * definition, task and batch rows, sends, and waits for the asynchronous result in t_coupon_entity
 * or in the recorded remote calls. It then replays or varies the message to check that duplicates,
 * the skipped biz code and failures issue nothing. Direct bean calls are asserted right after they
 * return, and onTopic reads another topic to confirm a forwarded message.
 */
package com.quatatec.couponservice.send1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.couponservice.rocketmq.MQSendCouponService;
import com.quatatec.couponservice.rocketmq.messagelisterner.MqConsumerService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.utils.exception.BizException;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.consumer.DefaultLitePullConsumer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;

/** Q1 quatatec_topic_send_coupon1..4: the tag names the bean that issues the coupons. */
class SendCouponTagTest extends Send1TestSupport {

    /**
     * The consumer beans are injected by qualifiers that are the same strings the messages carry
     * as tags.
     */
    @Autowired
    @Qualifier("tagOnlineSendCouponService")
    MqConsumerService onlineBean;
    @Autowired
    @Qualifier("tagSendCouponService")
    MqConsumerService allChannelBean;
    @Autowired
    @Qualifier("tagPreEmpSendCouponService")
    MqConsumerService preEmpBean;
    @Autowired
    @Qualifier("tagSimpleSendCouponService")
    MqConsumerService simpleBean;
    @Autowired
    MQSendCouponService mqSendCouponService;
    @Autowired
    SendCouponMqService sendCouponMqService;
    /**
     * Sets and clears the task-stop key that the staff send reads.
     */
    @Autowired
    StringRedisTemplate stringRedis;
    /**
     * Name server address for the pull consumer in onTopic.
     */
    @Value("${rocketmq.name-server}")
    String nameServer;

    /** Q1a: one coupon per member, the third-party event per coupon, task progress, the arrival notice; a repeat issues nothing. */
    @Test
    void q1aOnlineBatchIssuesCouponsAndNotices() throws Exception {
        // Use channel 1 and two members, so two coupons and success_count 2 are expected.
        CouponDefinitionPOWithBLOBs def = definition(13001, 1);
        manual(13001, null, null);
        CouponBatchSendRecordPO batch = batch(13001, "100");
        SendCouponBatchRequestVO req = request("100", 13001, def, "M0001", "M0002");
        req.setIsSendLastCoupon((byte) 1);
        // The body keeps this req and batch and is reused unchanged for the redelivery below, so
        // both deliveries carry the same batchSendCodeDetail.
        JSONObject body = messageBody("definitionPO", def, "requestVO", req, "batchPO", batch);
        publish(TOPIC, "tagOnlineSendCouponService", body);

        assertTrue(await(30, () -> codes(13001).size() == 2));
        assertEquals(2, count("select count(*) from t_coupon_entity where coupon_definition_id = '13001' and coupon_status = 20"
                + " and send_type = '100' and send_business_id = 13001 and is_use = 0 and member_code in ('M0001', 'M0002')"));
        // Task progress gets its own wait; status 40 is expected once both members have succeeded.
        assertTrue(await(10, () -> count("select task_status from t_coupon_manual where coupon_manual_id = 13001") == 40));
        assertEquals(2, count("select success_count from t_coupon_manual where coupon_manual_id = 13001"));
        // Each code needs its own WeChat notice and third-party event; the event is read without
        // waiting once that code's notice has arrived.
        for (String code : codes(13001)) {
            assertTrue(await(30, () -> !recorded("WechatCouponServiceFeign.couponReceive", code).isEmpty()), code);
            assertTrue(!recorded("ThirdBusinessServiceFeign.asyn", code).isEmpty(), code);
        }

        // the same page again (a redelivery): the duplicate-send key stops it
        onlineBean.actionConsumer(new ConsumerMessage<>(body, TOPIC, "tagOnlineSendCouponService", null, "S1-again", 1));
        // The direct call has returned by this point, and the count is still two.
        assertEquals(2, codes(13001).size());
    }

    /** Q1b: one coupon "syncing", forwarded to the offline topic (whose sync reaches the connector); batch 154485 is skipped. */
    @Test
    void q1bAllChannelCouponIsForwardedOffline() throws Exception {
        // Use channel 2, one member, published on topic 2.
        CouponDefinitionPOWithBLOBs def = definition(13002, 2);
        manual(13002, null, null);
        CouponBatchSendRecordPO batch = batch(13002, "100");
        SendCouponBatchRequestVO req = request("100", 13002, def, "M0003");
        publish("quatatec_topic_send_coupon2", "tagSendCouponService", messageBody("definitionPO", def, "requestVO", req, "batchPO", batch));

        assertTrue(await(30, () -> codes(13002).size() == 1));
        assertEquals(1, count("select count(*) from t_coupon_entity where coupon_definition_id = '13002' and member_code = 'M0003'"
                + " and send_type = '100' and coupon_status in (10, 11, 20)"));
        String code = codes(13002).get(0);
        // The offline sync is a further hop after the coupon row, so the connector call is awaited
        // separately.
        assertTrue(await(30, () -> !recorded("ConnectorServiceFeign.batchcouponsync", code).isEmpty()));

        // Only the biz code changes to 154485, and batchSendCodeDetail goes up by one so the
        // duplicate-send key cannot match; the unchanged count can then only come from the skipped
        // biz code.
        batch.setBizCode("154485");
        req.setBatchSendCodeDetail(req.getBatchSendCodeDetail() + 1);
        allChannelBean.actionConsumer(new ConsumerMessage<>(messageBody("definitionPO", def, "requestVO", req, "batchPO", batch), TOPIC, "tagSendCouponService", null, "S1-154485", 0));
        // Still one coupon of definition 13002.
        assertEquals(1, codes(13002).size());
    }

    /** Q1c: a staff coupon forwarded offline; an Alipay voucher also to the marketing topic; a failure books the batch and the task. */
    @Test
    void q1cPreEmpCouponsForwardedAndFailureBooked() throws Exception {
        // Use channel 4 with a staff code and no members: the coupon is stored under G5001 with
        // send type 120.
        CouponDefinitionPOWithBLOBs staffDef = definition(13003, 4);
        SendCouponBatchRequestVO staffReq = request("100", 13003, staffDef);
        staffReq.setStaffCode("G5001");
        publish("quatatec_topic_send_coupon3", "tagPreEmpSendCouponService", messageBody("definitionPO", staffDef, "requestVO", staffReq, "batchPO", batch(13003, "100")));
        assertTrue(await(30, () -> codes(13003).size() == 1));
        assertEquals(1, count("select count(*) from t_coupon_entity where coupon_definition_id = '13003' and member_code = 'G5001'"
                + " and send_type = '120'"));
        String staffCode = codes(13003).get(0);
        assertTrue(await(30, () -> !recorded("ConnectorServiceFeign.batchEmpCouponSync", staffCode).isEmpty()));

        // Use channel 2 with business type 111 and a marketing activity: the coupon is stored
        // under member code '2', and send_business_id comes from activity 7001 rather than from
        // the task id.
        CouponDefinitionPOWithBLOBs voucherDef = definition(13007, 2);
        SendCouponBatchRequestVO voucherReq = request("111", 13007, voucherDef);
        voucherReq.setMktActivityId(7001L);
        publish(TOPIC, "tagPreEmpSendCouponService", messageBody("definitionPO", voucherDef, "requestVO", voucherReq, "batchPO", batch(13007, "111")));
        assertTrue(await(30, () -> codes(13007).size() == 1));
        assertEquals(1, count("select count(*) from t_coupon_entity where coupon_definition_id = '13007' and member_code = '2'"
                + " and send_type = '111' and send_business_id = 7001"));
        String voucherCode = codes(13007).get(0);
        // onTopic reads from the first offset, so it finds the forwarded message even though that
        // was sent before the check's consumer started.
        assertTrue(onTopic("ACTIVITY_SEND_COUPON_ONLINE_SUCCESS_MQ", "ALIPAY_VOUCHER", voucherCode));
        assertTrue(await(30, () -> !recorded("ConnectorServiceFeign.batchcouponsync", voucherCode).isEmpty()));

        // a fixed-range definition without its end date cannot be issued
        manual(13008, null, null);
        // validType 1 is set only on the copy sent in the message; the stored definition is left
        // as created.
        CouponDefinitionPOWithBLOBs broken = definition(13008, 4);
        broken.setValidType((byte) 1);
        SendCouponBatchRequestVO brokenReq = request("100", 13008, broken);
        brokenReq.setStaffCode("G5002");
        JSONObject brokenBody = messageBody("definitionPO", broken, "requestVO", brokenReq, "batchPO", batch(13008, "100"));
        // Called directly so the BizException reaches the test; the three reads below show the
        // failure was booked before it was thrown.
        assertThrows(BizException.class, () -> preEmpBean.actionConsumer(
                new ConsumerMessage<>(brokenBody, TOPIC, "tagPreEmpSendCouponService", null, "S1-broken", 0)));
        // Batch record and task share id 13008; fail_num, fail_count and status 45 each record the
        // one failure.
        assertEquals(1, count("select fail_num from t_coupon_batch_send_record where coupon_batch_send_record_id = 13008"));
        assertEquals(1, count("select fail_count from t_coupon_manual where coupon_manual_id = 13008"));
        assertEquals(45, count("select task_status from t_coupon_manual where coupon_manual_id = 13008"));
    }

    /** Q1d through its producer: totalNumber pre-issued coupons, issued unused, and the task finished. */
    @Test
    void q1dPreCouponsIssuedOnlineAndTaskFinished() throws Exception {
        CouponDefinitionPOWithBLOBs def = definition(13004, 1);
        manual(13004, null, null);
        // No members, so totalNumber alone sets how many coupons are made.
        SendCouponBatchRequestVO req = request("100", 13004, def);
        req.setTotalNumber(2);
        // Sends through the producer service, which builds the message itself.
        sendCouponMqService.sendPreCouponOrEmpCouponMq(def, req, batch(13004, "100"));

        assertTrue(await(30, () -> codes(13004).size() == 2));
        // Pre-issued coupons carry member code '1', send type 110 and status 20.
        assertEquals(2, count("select count(*) from t_coupon_entity where coupon_definition_id = '13004' and member_code = '1'"
                + " and send_type = '110' and coupon_status = 20"));
        assertTrue(await(10, () -> count("select task_status from t_coupon_manual where coupon_manual_id = 13004") == 40));
        assertEquals(2, count("select success_count from t_coupon_manual where coupon_manual_id = 13004"));
    }

    /** A stopped staff task sends no further round: 3 staff, 2 coupons each, stop seen at the 2nd staff of round 1. */
    @Test
    void stoppedStaffTaskSendsNoFurtherRound() throws Exception {
        // Three staff codes in a file that task 13005 points at, with two coupons each, so a run
        // that is not stopped would make six.
        File staff = staffFile("G5001", "G5002", "G5003");
        CouponDefinitionPOWithBLOBs def = definition(13005, 1);
        manual(13005, staff.getPath(), 2);
        SendCouponBatchRequestVO req = request("100", 13005, def);
        req.setTotalNumber(6);
        // The stop key is set before sending, yet one coupon of G5001 is still expected; finally
        // removes the key so later runs of task 13005 are not stopped.
        stringRedis.opsForValue().set("OBSOLETE_SEND_COUPON_TASK_ID_13005", "1");
        try {
            sendCouponMqService.sendPreCouponOrEmpCouponMq(def, req, batch(13005, "100"));
            assertTrue(await(30, () -> codes(13005).size() >= 1));
            // Waits beyond the first coupon so that any further coupons would have landed before
            // counting.
            Thread.sleep(3000);
            assertEquals(1, count("select count(*) from t_coupon_entity where coupon_definition_id = '13005' and member_code = 'G5001'"
                    + " and send_type = '120'"));
            // One coupon in total: none for G5002 or G5003, and no second one for G5001.
            assertEquals(1, codes(13005).size());
        } finally {
            stringRedis.delete("OBSOLETE_SEND_COUPON_TASK_ID_13005");
            staff.delete();
        }
    }

    /** Q1e through MQSendCouponService.sendCoupon(vo): one coupon, forwarded offline; a redelivered id; an unknown definition fails and its redelivery issues the coupon. */
    @Test
    void q1eSimpleSendIssuesOneCoupon() throws Exception {
        // The definition object is not kept, since the simple request names it only by id.
        definition(13006, 3);
        SendCouponSimpleRequestVO vo = new SendCouponSimpleRequestVO();
        vo.setCouponDefinitionId(13006L);
        vo.setMemberCode("M0001");
        vo.setCompanyId(1L);
        vo.setBrandId(101L);
        vo.setBrandCode("B101");
        vo.setSendType("150");
        vo.setSendBussienId(13006L);
        vo.setBusinessName("S1 simple");
        // The SendResult gives the broker message id, which is reused below to replay the same
        // message.
        SendResult sent = mqSendCouponService.sendCoupon(vo, 1);

        assertTrue(await(30, () -> codes(13006).size() == 1));
        assertEquals(1, count("select count(*) from t_coupon_entity where coupon_definition_id = '13006' and member_code = 'M0001'"
                + " and send_type = '150' and send_business_id = 13006"));
        String code = codes(13006).get(0);
        // The simple send is synced offline as a single coupon.
        assertTrue(await(30, () -> !recorded("ConnectorServiceFeign.singlecoupon", code).isEmpty()));

        // The replay body is the request serialized to JSON.
        JSONObject body = JSONObject.parseObject(JSON.toJSONString(vo));
        // Reuses the broker message's id, so the replay is seen as already handled and makes no
        // second coupon.
        simpleBean.actionConsumer(new ConsumerMessage<>(body, TOPIC, "tagSimpleSendCouponService", null, sent.getMsgId(), 1));
        assertEquals(1, codes(13006).size());

        // Definition 22001 is removed first, so the body now names a definition that does not
        // exist.
        jdbc.update("delete from t_coupon_definition where coupon_definition_id = 22001");
        body.put("couponDefinitionId", 22001L);
        String failedId = "S1-" + System.nanoTime();
        assertThrows(BizException.class, () -> simpleBean.actionConsumer(
                new ConsumerMessage<>(body, TOPIC, "tagSimpleSendCouponService", null, failedId, 0)));
        // After creating the definition, replaying the same failed id issues the coupon, so an id
        // whose handling threw is not treated as handled.
        definition(22001, 1);
        simpleBean.actionConsumer(new ConsumerMessage<>(body, TOPIC, "tagSimpleSendCouponService", null, failedId, 1));
        assertEquals(1, codes(22001).size());
    }

    /** Whether a message on topic/tag mentions text (read from the start with a throw-away group). */
    private boolean onTopic(String topic, String tag, String text) throws Exception {
        // A new group name on each call means no stored offset applies, and reading starts from
        // the first offset.
        DefaultLitePullConsumer consumer = new DefaultLitePullConsumer("S1_check_" + System.nanoTime());
        consumer.setNamesrvAddr(nameServer);
        consumer.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        consumer.subscribe(topic, tag);
        consumer.start();
        try {
            // Polls for up to 30 seconds, one second per poll, and returns at the first message
            // body that contains the text.
            for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
                for (MessageExt m : consumer.poll(1000)) {
                    if (new String(m.getBody(), StandardCharsets.UTF_8).contains(text)) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            // Runs on every path, including the early return.
            consumer.shutdown();
        }
    }
}
