// Stand-in for the company RocketMQ layer's listener annotation (the real library is not available here).
package cn.quatatec.rocketmq.spring.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * Marks a RocketMQListener. Meta-annotated with @Component, so component scanning registers the
 * class as a bean; @Profile / @ConditionalOnProperty on the class still decide whether it exists.
 * RocketMQAutoConfiguration starts one push consumer per such bean, in a consumer group derived
 * from the listener class.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface RocketMQMessageListener {

    /** Topic to subscribe to. */
    String topic();

    /** Tag expression, e.g. "*" or "tagA || tagB". */
    String tags() default "*";
}
