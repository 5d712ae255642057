// Stand-in for the company RocketMQ layer's listener containers (the real library is not available here); it hands on to rocketmq-client.
package cn.quatatec.rocketmq.spring.autoconfigure;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.quatatec.rocketmq.spring.annotation.RocketMQMessageListener;
import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.consumer.RocketMQListener;
import cn.quatatec.rocketmq.spring.core.producer.RocketMQTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.client.exception.MQClientException;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.SmartLifecycle;
import org.springframework.core.ResolvableType;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * Once every singleton exists (context refresh), starts one push consumer per
 * {@link RocketMQMessageListener} bean; stops them first when the context closes.
 * Consumer group = the listener's class name with '.' and '$' turned into '_'. A topic that does
 * not exist yet is created first (through the template's producer, as a send would), so the
 * consumer gets its queues at once instead of polling for a missing route.
 */
public class RocketMQListenerContainers implements SmartLifecycle, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(RocketMQListenerContainers.class);

    private final String nameServer;
    private final String instanceName;
    private final RocketMQTemplate template;
    private final List<DefaultMQPushConsumer> consumers = new ArrayList<>();
    private ApplicationContext applicationContext;
    private volatile boolean running;
    /** false once a topic could not be created (e.g. no name server): the other listeners do not wait for it again */
    private boolean createTopics = true;

    public RocketMQListenerContainers(String nameServer, String instanceName, RocketMQTemplate template) {
        this.nameServer = nameServer;
        this.instanceName = instanceName;
        this.template = template;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public synchronized void start() {
        if (running) {
            return;
        }
        Map<String, Object> beans = applicationContext.getBeansWithAnnotation(RocketMQMessageListener.class);
        try {
            for (Map.Entry<String, Object> entry : beans.entrySet()) {
                consumers.add(startConsumer(entry.getKey(), entry.getValue()));
            }
        } catch (MQClientException e) {
            shutdownConsumers();
            throw new IllegalStateException("RocketMQ consumer start failed: " + e.getMessage(), e);
        }
        running = true;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private DefaultMQPushConsumer startConsumer(String beanName, Object bean) throws MQClientException {
        Class<?> listenerClass = AopUtils.getTargetClass(bean);
        if (!(bean instanceof RocketMQListener)) {
            throw new IllegalStateException("Bean " + beanName + " (" + listenerClass.getName()
                    + ") has @RocketMQMessageListener but does not implement RocketMQListener");
        }
        RocketMQMessageListener annotation = AnnotationUtils.findAnnotation(listenerClass, RocketMQMessageListener.class);
        ResolvableType bodyType = ResolvableType.forClass(listenerClass).as(RocketMQListener.class).getGeneric(0);
        Type type = bodyType.resolve() == null ? String.class : bodyType.getType();
        String group = listenerClass.getName().replace('.', '_').replace('$', '_');
        RocketMQListener listener = (RocketMQListener) bean;

        ensureTopic(annotation.topic());
        DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(group);
        consumer.setNamesrvAddr(nameServer);
        consumer.setInstanceName(instanceName);
        consumer.setPollNameServerInterval(1000);
        consumer.subscribe(annotation.topic(), annotation.tags());
        consumer.registerMessageListener((MessageListenerConcurrently) (msgs, context) -> {
            for (MessageExt msg : msgs) {
                try {
                    Object body = convert(msg.getBody(), type);
                    listener.onMessage(new ConsumerMessage(body, msg.getTopic(), msg.getTags(), msg.getKeys(),
                            msg.getMsgId(), msg.getReconsumeTimes()));
                } catch (Throwable e) {
                    log.warn("{} failed on {} tags={} msgId={} reconsumeTimes={}; it will be delivered again",
                            listenerClass.getSimpleName(), msg.getTopic(), msg.getTags(), msg.getMsgId(),
                            msg.getReconsumeTimes(), e);
                    return ConsumeConcurrentlyStatus.RECONSUME_LATER;
                }
            }
            return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
        });
        consumer.start();
        log.info("RocketMQ consumer {} subscribed to {} tags {} (body {})", group, annotation.topic(),
                annotation.tags(), type.getTypeName());
        return consumer;
    }

    private void ensureTopic(String topic) {
        if (!createTopics) {
            return;
        }
        DefaultMQProducer producer = template.getProducer();
        try {
            producer.fetchPublishMessageQueues(topic);
        } catch (MQClientException missing) {
            try {
                producer.createTopic(producer.getCreateTopicKey(), topic, producer.getDefaultTopicQueueNums());
                log.info("RocketMQ topic {} created", topic);
            } catch (MQClientException e) {
                createTopics = false;
                log.warn("RocketMQ topic {} could not be created ({}); consumers wait until their topics exist", topic, e.getMessage());
            }
        }
    }

    /** String: the raw text; JSONObject: parsed; any other type: the JSON text read into it. */
    static Object convert(byte[] body, Type type) {
        String text = body == null ? "" : new String(body, StandardCharsets.UTF_8);
        if (type == String.class || type == Object.class) {
            return text;
        }
        if (type == JSONObject.class) {
            return JSON.parseObject(text);
        }
        return JSON.parseObject(text, type);
    }

    @Override
    public synchronized void stop() {
        shutdownConsumers();
        running = false;
    }

    private void shutdownConsumers() {
        for (DefaultMQPushConsumer consumer : consumers) {
            try {
                consumer.shutdown();
            } catch (RuntimeException e) {
                log.warn("RocketMQ consumer {} shutdown failed", consumer.getConsumerGroup(), e);
            }
        }
        consumers.clear();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public boolean isAutoStartup() {
        return true;
    }

    @Override
    public void stop(Runnable callback) {
        stop();
        callback.run();
    }

    @Override
    public int getPhase() {
        // started last, stopped first
        return Integer.MAX_VALUE;
    }
}
