// Stand-in for the company RocketMQ layer's producer template (the real library is not available here); it hands on to rocketmq-client.
package cn.quatatec.rocketmq.spring.core.producer;

import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.MessageQueueSelector;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

/**
 * Synchronous sends through one rocketmq-client producer. The body is JSON: a String payload is
 * sent as it is, any other object (JSONObject, POJO, POJOs inside a JSONObject) as its JSON text.
 */
public class RocketMQTemplate implements InitializingBean, DisposableBean {

    private final DefaultMQProducer producer;

    public RocketMQTemplate(DefaultMQProducer producer) {
        this.producer = producer;
    }

    public DefaultMQProducer getProducer() {
        return producer;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        producer.start();
    }

    @Override
    public void destroy() {
        producer.shutdown();
    }

    public SendResult send(Destination destination, Object payload) {
        Message message = toMessage(destination, payload);
        try {
            return producer.send(message);
        } catch (Exception e) {
            throw sendFailed(destination, e);
        }
    }

    /** Sends to the queue that the selector picks for arg (e.g. one queue per company). */
    public SendResult send(Destination destination, Object payload, MessageQueueSelector selector, Object arg) {
        Message message = toMessage(destination, payload);
        try {
            return producer.send(message, selector, arg);
        } catch (Exception e) {
            throw sendFailed(destination, e);
        }
    }

    private static Message toMessage(Destination destination, Object payload) {
        if (destination == null || destination.getTopic() == null || destination.getTopic().isEmpty()) {
            throw new IllegalArgumentException("RocketMQ destination has no topic: " + destination);
        }
        if (payload == null) {
            throw new IllegalArgumentException("RocketMQ payload is null for " + destination);
        }
        String text = payload instanceof String ? (String) payload : JSON.toJSONString(payload);
        Message message = new Message(destination.getTopic(), text.getBytes(StandardCharsets.UTF_8));
        if (destination.getTag() != null && !destination.getTag().isEmpty()) {
            message.setTags(destination.getTag());
        }
        if (destination.getKeys() != null && !destination.getKeys().isEmpty()) {
            message.setKeys(destination.getKeys());
        }
        return message;
    }

    private static RuntimeException sendFailed(Destination destination, Exception e) {
        if (e instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
        return new IllegalStateException("RocketMQ send to " + destination + " failed: " + e.getMessage(), e);
    }
}
