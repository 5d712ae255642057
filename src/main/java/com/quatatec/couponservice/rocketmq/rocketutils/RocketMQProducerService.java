/*
 * Publishes coupon, template-message and cross-industry messages to RocketMQ through the injected
 * RocketMQTemplate. The count-based path (sendMessage into syncSendMessage) picks its topic from
 * TopicEnum. sendOfflineMessage translates an online topic and tag into offline ones, and
 * sendWechatMessage derives its topic by adding a suffix. Those three hash the company id to pick
 * a queue, while sendMktCenterMessage sends with no queue selector.
 */
package com.quatatec.couponservice.rocketmq.rocketutils;

import cn.quatatec.rocketmq.spring.core.producer.Destination;
import cn.quatatec.rocketmq.spring.core.producer.RocketMQTemplate;

import com.quatatec.couponservice.offlinemq.offlinerocketutils.OfflineTagEnum;
import com.quatatec.couponservice.offlinemq.offlinerocketutils.OfflineTopicEnum;

import java.util.List;

import org.apache.rocketmq.client.producer.MessageQueueSelector;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.common.message.MessageQueue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RocketMQProducerService {

    private static final Logger log = LoggerFactory.getLogger(RocketMQProducerService.class);

    @Autowired
    private RocketMQTemplate rocketMqTemplate;

    private SendResult sendResult = new SendResult();

    //发送到MQ
    public SendResult sendMessage(String tag, Object messageBody, long sysCompanyId,int messageSum){
        //根据数据量判断发送到哪个topic上
        String topic = TopicEnum.getTopic(messageSum);
        log.info("1111444444444444444444444444444444444444444444444444444"+topic);

        // The topic looked up above is only logged; syncSendMessage computes it again from the
        // same messageSum, so both values match.
        return syncSendMessage(tag, messageBody, sysCompanyId,messageSum);
    }


    //消息类型多为发券
    public SendResult syncSendMessage(String tag, Object messageBody, long sysCompanyId,int messageSum) {
        // TopicEnum.getTopic returns null when messageSum is below 1, and the Destination is then
        // built with that null topic.
        String topic = TopicEnum.getTopic(messageSum);
        log.info("1666666666666666666666666666666666666666666666666:{}",topic);
        return rocketMqTemplate.send(new Destination(topic, tag, null), messageBody,
                new MessageQueueSelector() {
                    @Override
                    public MessageQueue select(List<MessageQueue> mqs, Message msg, Object arg) {
                        // arg is String.valueOf(sysCompanyId), so one company id maps to the same
                        // queue while the queue count stays fixed. For example, id 42 gives
                        // "42".hashCode() = 1662, and with 4 queues 1662 % 4 = 2 selects queue
                        // index 2.
                        int value = arg.hashCode();
                        if (value < 0) {
                            value = Math.abs(value);
                        }
                        int i = value % mqs.size();
                        return mqs.get(i);
                    }
                },
                String.valueOf(sysCompanyId));
    }

    //线下测试环境发送需要注明线上tag，转换为测试环境
    public SendResult sendOfflineMessage(String topic, String tag, Object messageBody, long sysCompanyId){

        //topic转换
        String offlineTopic = OfflineTopicEnum.getOfflineTopic(topic);

        //对应tag转换
        String offlineTag = OfflineTagEnum.getOfflineTag(tag);

        // Topic and tag are translated separately by OfflineTopicEnum and OfflineTagEnum, while
        // the body and the company-id routing pass through unchanged.
        log.info("===========线上topic:{}，对应线下topic:{}",topic,offlineTopic);
        log.info("===========线上tag:{}，对应线下tag:{}",tag,offlineTag);

        return rocketMqTemplate.send(new Destination(offlineTopic, offlineTag, null), messageBody,
                new MessageQueueSelector() {
                    @Override
                    public MessageQueue select(List<MessageQueue> mqs, Message msg, Object arg) {
                        // Same queue choice as syncSendMessage, so equal company ids reach the
                        // same queue of the offline topic.
                        int value = arg.hashCode();
                        if (value < 0) {
                            value = Math.abs(value);
                        }
                        int i = value % mqs.size();
                        return mqs.get(i);
                    }
                },
                String.valueOf(sysCompanyId));

    }





    //发送模板信息
    public SendResult sendWechatMessage(String topic, String tag, Object messageBody, long sysCompanyId){

        // Only the topic gains the suffix; the tag is passed through as given.
        String messageTopic = topic + RocketMQConstants.TOPIC_MESSAGE;

        return rocketMqTemplate.send(new Destination(messageTopic, tag, null), messageBody,
                new MessageQueueSelector() {
                    @Override
                    public MessageQueue select(List<MessageQueue> mqs, Message msg, Object arg) {
                        int value = arg.hashCode();
                        if (value < 0) {
                            value = Math.abs(value);
                        }
                        int i = value % mqs.size();
                        return mqs.get(i);
                    }
                },
                String.valueOf(sysCompanyId));
    }

    //发送多行业的mq消息
    public SendResult sendMktCenterMessage(String topic,String tag,Object messageBody) {
                // No selector or hash key is supplied, so this path does not group messages by
                // company the way the other sends do.
                return rocketMqTemplate.send(Destination.builder()
                        .topic(topic)
                        .tag(tag).build(), messageBody);
    }
}
