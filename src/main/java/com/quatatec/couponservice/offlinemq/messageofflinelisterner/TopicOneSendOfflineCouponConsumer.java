package com.quatatec.couponservice.offlinemq.messageofflinelisterner;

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
 * Runs only under the TOPIC_1 profile. Every tag of quatatec_topic_send_offline_coupon1 goes to a
 * bean named after that tag (see OfflineTagEnum), which syncs the issued coupons to the offline side.
 */
@Profile("TOPIC_1")
@RocketMQMessageListener(topic=RocketMQConstants.TOPIC_OFFLINE_1, tags = "*")
public class TopicOneSendOfflineCouponConsumer implements RocketMQListener<JSONObject> {

    private static final Logger log = LoggerFactory.getLogger(TopicOneSendOfflineCouponConsumer.class);

    @Override
    public void onMessage(ConsumerMessage<JSONObject> message) {
        String tags=message.getTags();
        log.info(this.getClass().getName()+"成功消费主题："+message.getTopic()+">>>>tag:"+tags+">>>>msg:"+message.getMessage());
        // The tag must name a bean implementing MqOfflineConsumerService, or the lookup or cast
        // fails and the message comes back later.
        MqOfflineConsumerService mqOfflineConsumerService=(MqOfflineConsumerService) SpringContextUtil.getBean(tags);
        mqOfflineConsumerService.actionConsumerOffline(message);
        log.info(this.getClass().getName()+"成功消费主题："+message.getTopic()+">>>>tag:"+tags+">>>>msg:"+message.getMsgId());

    }
}
