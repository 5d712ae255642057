package com.quatatec.couponservice.send2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.offlinemq.messageofflinelisterner.MqOfflineConsumerService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.couponservice.service.SendCouponService;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.common.message.MessageQueue;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * Q3 quatatec_topic_send_offline_coupon1..4: the coupons of a message are synced to the ERP connector. Through the
 * broker the ERP stand-in is made to refuse them (every lane's instance gets the message and pushes the codes, so only
 * a refusal is certain here); the accepted path is run through the listener bean.
 */
class OfflineSyncTopicTest extends Send2TestSupport {

    /**
     * Counts fail-log rows for a code with reason '1', the reason every refused sync here leaves.
     */
    private static final String FAIL_LOG = "select count(*) from t_coupon_send_fail_log where coupon_code = ? and fail_reason = '1'";

    @Autowired
    @Qualifier("tagSendOfflineCouponService")
    MqOfflineConsumerService tagSendOffline;
    @Autowired
    SendCouponMqService sendCouponMqService;
    @Autowired
    SendCouponService sendCouponService;

    @Test
    void q3aRefusedBatchGetsSyncFailStatusAndFailLog() throws Exception {
        definition(14011, 1, 2, 2);
        String a = code("A"), b = code("A");
        erpHoldsAlready(a, b);
        // run() gives the batchSendCodeDetail, which also forms part of the Redis marker key
        // checked at the end.
        long detail = run();
        publish("quatatec_topic_send_offline_coupon1", "tagSendOfflineCouponService",
                batchBody(14011, detail, "14011", entity(a, 14011, "S2M14001"), entity(b, 14011, "S2M14002")));

        // Both fail logs are awaited together, since each refused coupon is booked on its own.
        assertTrue(await(30, () -> count(FAIL_LOG, b) == 1 && count(FAIL_LOG, a) == 1));
        assertEquals(11, status(a));
        assertEquals(11, status(b));
        // The fail log takes the batch code S2BS14011 from batchPO.
        assertEquals("S2BS14011", jdbc.queryForObject("select batch_send_code from t_coupon_send_fail_log where coupon_code = ?", String.class, a));
        // The ERP's refusal text is kept on the entity as its sync_fail_reason.
        assertTrue(jdbc.queryForObject("select sync_fail_reason from t_coupon_entity where coupon_code = ?", String.class, a).contains("券号已存在"));
        // The marker key is the prefix, the detail, '_' and the coupon code, and its value is '1'.
        assertEquals("1", redis.stringGetStringByKey("coupon:mqConsumer:offline:offline_coupon_" + detail + "_" + a));
    }

    /** A company of weimeng.companyIdList (90001) with an any-channel coupon: the message goes on to Weimeng as it came. */
    @Test
    void q3aWeimengCompanyForwardedToWeimengTopic() throws Exception {
        definition(14012, 1, 2, 3);
        // Moving the definition to company 90001 puts it in weimeng.companyIdList.
        jdbc.update("update t_coupon_definition set sys_company_id = 90001 where coupon_definition_id = 14012");
        String c = code("M");
        erpHoldsAlready(c);
        // The offset sum is read before publishing, so any forwarded message raises it.
        long before = weimengMessages();
        publish("quatatec_topic_send_offline_coupon2", "tagSendOfflineCouponService", batchBody(14012, run(), "14012", entity(c, 14012, "S2M14001")));

        assertTrue(await(30, () -> count(FAIL_LOG, c) == 1));
        // Awaited after the fail log: both the ERP attempt and the forward must happen.
        assertTrue(await(10, () -> weimengMessages() > before));
    }

    /** Bound (type 2) coupons: accepted ones get the unused status, every bind item carries the brand; a redelivery or bizCode 154485 pushes nothing. */
    @Test
    void q3aAcceptedBindBatchThroughListenerBean() {
        definition(14013, 2, 2, 2);
        String a = code("K"), b = code("K"), skipped = code("K");
        JSONObject body = batchBody(14013, run(), "14013", entity(a, 14013, "S2M14001"), entity(b, 14013, "S2M14002"));
        // Same message id twice, the second with count 1; the one bind call asserted below shows
        // the replay pushed nothing.
        tagSendOffline.actionConsumerOffline(new ConsumerMessage<>(body, "quatatec_topic_send_offline_coupon1", "tagSendOfflineCouponService", null, "s2-k1", 0));
        tagSendOffline.actionConsumerOffline(new ConsumerMessage<>(body, "quatatec_topic_send_offline_coupon1", "tagSendOfflineCouponService", null, "s2-k1", 1));
        // bizCode 154485 with a fresh detail is skipped, so the coupon keeps status 10 and gets no
        // bind push.
        tagSendOffline.actionConsumerOffline(new ConsumerMessage<>(batchBody(14013, run(), "154485", entity(skipped, 14013, "S2M14001")),
                "quatatec_topic_send_offline_coupon1", "tagSendOfflineCouponService", null, "s2-k2", 0));

        assertEquals(20, status(a));
        assertEquals(20, status(b));
        List<JSONObject> binds = recorded("ConnectorServiceFeign.batchCouponBindSync", a);
        // A single bind call covers both coupons of the batch, and each of its items must carry
        // brand 101.
        assertEquals(1, binds.size());
        for (Object item : binds.get(0).getJSONArray("list")) {
            assertEquals(101L, ((JSONObject) item).getLong("brandId"));
        }
        // The first item's erpId is S2M14001's ERP id from request().
        assertEquals("S2ERP14001", ((JSONObject) binds.get(0).getJSONArray("list").get(0)).getString("erpId"));
        assertTrue(recorded("ConnectorServiceFeign.batchCouponBindSync", skipped).isEmpty());
        assertEquals(10, status(skipped));
    }

    /** An ordinary (type 1) batch that the ERP takes: the sync answers success and the coupon gets the unused status. */
    @Test
    void batchSyncAnswersSuccessWhenErpAccepts() {
        definition(14011, 1, 2, 2);
        String accepted = code("F");
        // The call is synchronous: it answers SUCCESS, and the coupon already has status 20 when
        // it returns.
        assertEquals(SysResponseEnum.SUCCESS.getCode(), sendCouponMqService.sendCouponBatchOfflineSync(definitionMapper.selectByPrimaryKey(14011L),
                Collections.singletonList(entity(accepted, 14011, "S2M14001")), batchPO(14011, "14011"), request(run())).getCode());
        assertEquals(20, status(accepted));
    }

    /** A bound (type 2) coupon of a member without WeChat channel data is still pushed to the ERP alone. */
    @Test
    void q3cBoundCouponOfAMemberWithoutChannelPushed() {
        definition(24011, 2, 2, 2);
        String c = code("N");
        // S2M24999 is not one of the request's members and the first argument is null; the single
        // bind push is still made, exactly once.
        sendCouponService.asyncOfflineSimple(null, definitionMapper.selectByPrimaryKey(24011L), entity(c, 24011, "S2M24999"));
        assertEquals(1, recorded("ConnectorServiceFeign.singleCouponBind", c).size());
    }

    @Test
    void q3bStaffCouponSyncedWithStaffCodeAsPreIssued() throws Exception {
        definition(14015, 1, 2, 4);
        String c = code("E");
        erpHoldsAlready(c);
        CouponEntityPO entity = entity(c, 14015, "G5001");
        // A staff message on topic 3 carries one couponEntityPO instead of a list.
        publish("quatatec_topic_send_offline_coupon3", "tagPreEmpSendOfflineCouponService", messageBody("definitionPO", definitionJson(14015),
                "requestVO", request(run()), "batchPO", batchPO(14015, "14015"), "couponEntityPO", entity));

        assertTrue(await(30, () -> count(FAIL_LOG, c) == 1));
        assertEquals(11, status(c));
        JSONObject pushed = (JSONObject) recorded("ConnectorServiceFeign.batchEmpCouponSync", c).get(0).getJSONArray("list").get(0);
        // Pushed as type '1' with the staff code as member code.
        assertEquals("1", pushed.getString("type"));
        assertEquals("G5001", pushed.getString("memberCode"));
        // Unlike the batch marker, this key is the bare coupon code and holds the coupon as JSON.
        assertTrue(await(5, () -> redis.stringGetStringByKey("coupon:mqConsumer:offline:" + c) != null));
        assertEquals(c, JSONObject.parseObject(redis.stringGetStringByKey("coupon:mqConsumer:offline:" + c)).getString("couponCode"));
    }

    @Test
    void q3cSimpleCouponPushedAloneAndRefusalLogged() throws Exception {
        definition(14011, 1, 2, 2);
        String c = code("C");
        erpHoldsAlready(c);
        // A simple message: one entityPO plus the param string of the request it came from.
        publish("quatatec_topic_send_offline_coupon4", "tagSimpleSendOfflineCouponService", messageBody("definitionPO", definitionJson(14011),
                "entityPO", entity(c, 14011, "S2M14001"), "param", "{\"couponDefinitionId\":14011,\"memberCode\":\"S2M14001\",\"sendType\":\"7\"}"));

        assertTrue(await(30, () -> count(FAIL_LOG, c) == 1));
        // Pushed with the offline card S2E14001 as memberCode.
        assertEquals("S2E14001", recorded("ConnectorServiceFeign.singlecoupon", c).get(0).getString("memberCode"));
        // Here the marker under the bare code holds '1', not JSON.
        assertTrue(await(5, () -> "1".equals(redis.stringGetStringByKey("coupon:mqConsumer:offline:" + c))));
        assertNotNull(jdbc.queryForObject("select fail_detail from t_coupon_send_fail_log where coupon_code = ?", String.class, c));
    }

    /** Messages on wm_topic_omni_channel_coupon so far (0 before the first). */
    private long weimengMessages() {
        // Adds up the max offset of every publish queue of the topic; a client error counts as 0.
        long sum = 0;
        try {
            for (MessageQueue q : rocketMQTemplate.getProducer().fetchPublishMessageQueues("wm_topic_omni_channel_coupon")) {
                sum += rocketMQTemplate.getProducer().maxOffset(q);
            }
        } catch (MQClientException e) {
            return 0;
        }
        return sum;
    }

    private JSONObject batchBody(long definitionId, long detail, String bizCode, CouponEntityPO... entities) {
        // The bizCode string is what the skip case sets to 154485.
        return messageBody("definitionPO", definitionJson(definitionId), "requestVO", request(detail), "batchPO", batchPO(definitionId, bizCode),
                "entityPOList", Arrays.asList(entities));
    }

    private static CouponBatchSendRecordPO batchPO(long id, String bizCode) {
        CouponBatchSendRecordPO batch = new CouponBatchSendRecordPO();
        batch.setCouponBatchSendRecordId(id);
        batch.setBatchSendCode("S2BS" + id);
        batch.setBizCode(bizCode);
        // Every batch here uses bizType '1'.
        batch.setBizType("1");
        return batch;
    }

    /** The request of a page of the members S2M14001 and S2M14002 with their offline cards and ERP ids. */
    private static SendCouponBatchRequestVO request(long detail) {
        SendCouponBatchRequestVO vo = new SendCouponBatchRequestVO();
        // detail becomes batchSendCodeDetail, the value the Redis marker keys are built from.
        vo.setBatchSendCodeDetail(detail);
        vo.setMemberListManual(Arrays.asList(member("S2M14001", "S2E14001", "S2ERP14001"), member("S2M14002", "S2E14002", "S2ERP14002")));
        return vo;
    }

    private static MemberInfoSimpleVO member(String code, String card, String erpId) {
        MemberInfoSimpleVO m = new MemberInfoSimpleVO();
        m.setMemberCode(code);
        m.setOfflineCardNo(card);
        m.setErpId(erpId);
        return m;
    }
}
