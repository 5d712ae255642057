/*
 * Checks the arrival-notice consumers in two ways. One test publishes a message to the broker and
 * waits for the WeChat, applet and SMS calls to be recorded. The other feeds messages straight
 * into the topic-three listener bean, to show that a repeated message id and a business type 100
 * message with lastCoupon 0 produce no notice. Both build their bodies with body(), which pairs
 * definition 13020 with one coupon entity of M0001 and a request for that member.
 */
package com.quatatec.couponservice.send1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.consumer.RocketMQListener;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;

import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/** Q2 quatatec_topic_send_coupon1..4_message: arrival notices to WeChat, the applet and SMS. */
class MessageCouponTest extends Send1TestSupport {

    /**
     * The listener is called directly so that the test controls the message id and can repeat it.
     */
    @Autowired
    @Qualifier("topicThreeMessageCouponConsumer")
    RocketMQListener<JSONObject> listener;

    /** A coupon of M0001 (brand 101, followed mini program, phone): the three notices. */
    @Test
    void q2ArrivalNoticesSent() throws Exception {
        // The nano-time suffix makes the code unique per run, so calls matched by this code belong
        // only to this test.
        String code = "S1Q2" + System.nanoTime();
        publish("quatatec_topic_send_coupon2_message", "tagOnlineSendCouponService", body("150", (byte) 0, code));

        assertTrue(await(30, () -> !recorded("WechatCouponServiceFeign.couponReceive", code).isEmpty()));
        assertTrue(recorded("WechatCouponServiceFeign.couponReceive", code).get(0).toJSONString().contains("Demo Fashion Club"));
        assertTrue(await(10, () -> !recorded("WeChatAppletSubscribeMessageServiceFeign.couponReceive", code).isEmpty()));
        // The SMS is matched on both the phone that request() builds for M0001 and the receive
        // template code.
        assertTrue(await(10, () -> recorded("StandardMessageSmsFeign.sendSingleMessage", code).stream()
                .anyMatch(sms -> sms.toJSONString().contains("13800000001") && sms.toJSONString().contains("SMS_CN_RECEIVE"))));
    }

    /** A redelivered message id and a batch page that is not the last send nothing. */
    @Test
    void q2RedeliveryAndNotLastBatchPageSendNothing() throws Exception {
        String first = "S1Q2a" + System.nanoTime();
        String again = "S1Q2b" + System.nanoTime();
        String notLast = "S1Q2c" + System.nanoTime();
        String msgId = "S1-" + System.nanoTime();
        // The same msgId is used twice, but each message carries its own coupon code, so the
        // absence of the second can be checked on its own.
        listener.onMessage(message(body("150", (byte) 0, first), msgId));
        listener.onMessage(message(body("150", (byte) 0, again), msgId));
        // Fresh id and lastCoupon 0 as before; only business type 100 sets it apart from the first
        // message.
        listener.onMessage(message(body("100", (byte) 0, notLast), "S1-" + System.nanoTime()));

        assertTrue(await(30, () -> !recorded("WechatCouponServiceFeign.couponReceive", first).isEmpty()));
        // This checks that something does not happen: once the first notice has arrived, two more
        // seconds give the other messages time to produce calls before asserting there are none.
        Thread.sleep(2000);
        // With a null call name the lookup covers every recorded call for the code.
        assertEquals(0, recorded(null, again).size());
        assertEquals(0, recorded(null, notLast).size());
    }

    /**
     * Each call resets definition 13020 and deletes its stored coupons; the entity is built only
     * in memory and is valid for seven days from now (7 × 86,400,000 ms).
     */
    private JSONObject body(String businessType, byte lastCoupon, String code) {
        CouponDefinitionPOWithBLOBs def = definition(13020, 1);
        CouponEntityPO entity = new CouponEntityPO();
        entity.setCouponCode(code);
        entity.setMemberCode("M0001");
        entity.setSysCompanyId(1L);
        entity.setSysBrandId(101L);
        entity.setCouponName(def.getCouponName());
        entity.setSendType(businessType);
        entity.setCreateDate(new Date());
        entity.setValidDateStart(new Date());
        entity.setValidDateEnd(new Date(System.currentTimeMillis() + 7 * 86400000L));
        SendCouponBatchRequestVO req = request(businessType, 13020, def, "M0001");
        req.setIsSendLastCoupon(lastCoupon);
        // The keys name the definition, the list of entities and the request that the message
        // consumer reads.
        return messageBody("definitionPO", def, "entityPOList", Collections.singletonList(entity), "requestVO", req);
    }

    private static ConsumerMessage<JSONObject> message(JSONObject body, String msgId) {
        return new ConsumerMessage<>(body, "quatatec_topic_send_coupon3_message", "tagOnlineSendCouponService", null, msgId, 0);
    }
}
