// Stand-in for the company RocketMQ layer's Spring Boot auto-configuration (the real library is not available here).
package cn.quatatec.rocketmq.spring.autoconfigure;

import java.util.concurrent.atomic.AtomicInteger;

import cn.quatatec.rocketmq.spring.core.producer.RocketMQTemplate;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.common.UtilAll;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Active when rocketmq.name-server is set. Gives the RocketMQTemplate (one producer, group
 * rocketmq.producer.group, default "${spring.application.name}_producer") and the listener
 * containers (one push consumer per @RocketMQMessageListener bean). Producer and consumers of one
 * application context share a client instance name of their own, so two contexts in one JVM
 * (e.g. tests) do not clash.
 */
@Configuration
@ConditionalOnClass(DefaultMQPushConsumer.class)
@ConditionalOnProperty(prefix = "rocketmq", name = "name-server")
public class RocketMQAutoConfiguration {

    private static final AtomicInteger CONTEXTS = new AtomicInteger();

    static {
        // Read once by rocketmq-client classes, so set before the first client starts: rebalance
        // every second (instead of 20 s) so consumers get queues of new topics quickly, and log
        // through slf4j instead of files under ~/logs.
        if (System.getProperty("rocketmq.client.rebalance.waitInterval") == null) {
            System.setProperty("rocketmq.client.rebalance.waitInterval", "1000");
        }
        if (System.getProperty("rocketmq.client.logUseSlf4j") == null) {
            System.setProperty("rocketmq.client.logUseSlf4j", "true");
        }
    }

    private final String instanceName = UtilAll.getPid() + "_" + CONTEXTS.incrementAndGet();

    @Bean
    @ConditionalOnMissingBean
    public RocketMQTemplate rocketMQTemplate(@Value("${rocketmq.name-server}") String nameServer,
            @Value("${rocketmq.producer.group:${spring.application.name:rocketmq}_producer}") String group) {
        DefaultMQProducer producer = new DefaultMQProducer(group);
        producer.setNamesrvAddr(nameServer);
        producer.setInstanceName(instanceName);
        return new RocketMQTemplate(producer);
    }

    @Bean
    public RocketMQListenerContainers rocketMQListenerContainers(@Value("${rocketmq.name-server}") String nameServer,
            RocketMQTemplate rocketMQTemplate) {
        return new RocketMQListenerContainers(nameServer, instanceName, rocketMQTemplate);
    }
}
