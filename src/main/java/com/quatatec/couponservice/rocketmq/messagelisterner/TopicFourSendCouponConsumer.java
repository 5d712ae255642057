/*
 * Dispatches JSON messages from RocketMQConstants.TOPIC_4 by tag. The tag string is used as a
 * Spring bean name, and that bean receives the whole message through
 * MqConsumerService.actionConsumer.
 */
package com.quatatec.couponservice.rocketmq.messagelisterner;

import cn.quatatec.rocketmq.spring.annotation.RocketMQMessageListener;
import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.consumer.RocketMQListener;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponservice.common.utils.SpringContextUtil;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Profile;

/**
 * Runs only under the TOPIC_4 profile. Every tag of quatatec_topic_send_coupon4 goes to a bean
 * named after that tag.
 */
@Profile("TOPIC_4")
@RocketMQMessageListener(topic=RocketMQConstants.TOPIC_4, tags = "*")
public class TopicFourSendCouponConsumer implements RocketMQListener<JSONObject> {

    private static final Logger log = LoggerFactory.getLogger(TopicFourSendCouponConsumer.class);

    @Override
    public void onMessage(ConsumerMessage<JSONObject> message) {
        String tags=message.getTags();
        log.info(this.getClass().getName()+"成功消费主题："+message.getTopic()+">>>>tag:"+tags+">>>>msg:"+message.getMessage());
        // The tag must name a bean that implements MqConsumerService. Otherwise the lookup, the
        // cast or the next call ends in an exception.
        MqConsumerService mqConsumerService=(MqConsumerService) SpringContextUtil.getBean(tags);
        mqConsumerService.actionConsumer(message);
        // This line runs only after the handler returns and logs the message id rather than the
        // body, so if it is missing the dispatch failed.
        log.info(this.getClass().getName()+"成功消费主题："+message.getTopic()+">>>>tag:"+tags+">>>>msg:"+message.getMsgId());

    }
}
