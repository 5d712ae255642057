package com.quatatec.couponservice.offlinemq.messageofflinelisterner;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.alibaba.fastjson.JSONObject;

/**
 * Contract for handlers that the offline send-coupon topic consumers look up by message tag, used
 * as a Spring bean name (tagSendOfflineCouponService, tagPreEmpSendOfflineCouponService,
 * tagSimpleSendOfflineCouponService).
 */
public interface MqOfflineConsumerService {
    void actionConsumerOffline(ConsumerMessage<JSONObject> consumerMessage);
}
