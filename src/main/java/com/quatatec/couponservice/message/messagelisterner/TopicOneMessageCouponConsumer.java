/*
 * Listens on the first coupon-send topic and skips any msgId already marked in Redis. It then
 * rebuilds the coupon definition, the coupon entity list and the optional SendCouponBatchRequestVO
 * from string fields of the JSON body. A batch-send request with the last-coupon flag set goes to
 * SendCouponService for the last-coupon arrival message. A batch-send request without that flag
 * does nothing more. All other cases send the coupons online via SendCouponMqService.
 */
package com.quatatec.couponservice.message.messagelisterner;

import cn.quatatec.rocketmq.spring.annotation.RocketMQMessageListener;
import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.consumer.RocketMQListener;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.couponservice.service.SendCouponService;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQConstants;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * Only registered under the TOPIC_1 Spring profile; the tag filter "*" accepts all tags on the
 * topic.
 */
@Profile({"TOPIC_1"})
@RocketMQMessageListener(topic = "quatatec_topic_send_coupon1_message", tags = "*")
public class TopicOneMessageCouponConsumer implements RocketMQListener<JSONObject> {

    private static final Logger log = LoggerFactory.getLogger(TopicOneMessageCouponConsumer.class);


    @Autowired
    private SendCouponMqService sendCouponMqService;

    @Autowired
    private SendCouponService sendCouponService;

    // Stores the dedup markers; because the key is built from msgId alone, a msgId already marked
    // by any of the topic consumers is skipped here too.
    @Autowired
    private StringRedisTemplate stringRedisTemplate;


    @Override
    public void onMessage(ConsumerMessage<JSONObject> consumerMessage) {
        JSONObject messageBody = consumerMessage.getMessage();
        String msgId = consumerMessage.getMsgId();
        // Messages are deduplicated by msgId. The marker is set only when absent, in one step, so
        // of two deliveries of one msgId only the first goes on. It is written before any coupon
        // work, so a later delivery of this msgId is skipped even if the send below throws.
        if (!Boolean.TRUE.equals(stringRedisTemplate.opsForValue().setIfAbsent("coupon:mqConsumer:message:" + msgId, "true", RocketMQConstants.TOPIC_CONSUMER_CACHE, TimeUnit.SECONDS))) {
            return;
        }

        // Each payload part is itself a JSON string nested in the body, so it is parsed separately
        // into its own type.
        CouponDefinitionPOWithBLOBs definitionPo = JacksonUtil.json2Objs(messageBody.getString("definitionPO"), CouponDefinitionPOWithBLOBs.class);
        List<CouponEntityPO> entityPoList = JSONObject.parseArray(messageBody.getString("entityPOList"), CouponEntityPO.class);
        SendCouponBatchRequestVO requestVO = JacksonUtil.json2Objs(messageBody.getString("requestVO"), SendCouponBatchRequestVO.class);
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("definitionPO",JSONObject.toJSONString(definitionPo));
        jsonObject.put("entityPOList",JSONObject.toJSONString(entityPoList));
        // Only a non-null request whose businessType matches the SEND_COUPON_BATCH code enters
        // this branch. There, nothing is sent unless isSendLastCoupon is exactly 1.
        if (requestVO != null && SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(requestVO.getBusinessType())) {
            if (1 == requestVO.getIsSendLastCoupon()) {
                sendCouponService.sendBatchLastCouponArrivalMessage(requestVO, definitionPo, entityPoList);
                log.info("TopicOneMessageCouponConsumer消费成功  调用sendCouponService.sendBatchLastCouponArrivalMessage 线上券发送消息");
            }
        } else {
            // Reached for a null requestVO or any businessType other than SEND_COUPON_BATCH, for
            // example a plain online send.
            sendCouponMqService.sendCouponBatchOnline(definitionPo, entityPoList);
            log.info("TopicOneMessageCouponConsumer消费成功  调用sendCouponMqService.sendCouponBatchOnline 线上券发送消息");
        }
    }
}
