/*
 * Contract for tag handlers: topic dispatchers look up an implementation by the message's tag and
 * hand it the whole message.
 */
package com.quatatec.couponservice.rocketmq.messagelisterner;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.alibaba.fastjson.JSONObject;

public interface MqConsumerService {
    void actionConsumer(ConsumerMessage<JSONObject> consumerMessage);
}
