// Stand-in for the company RocketMQ layer's listener interface (the real library is not available here).
package cn.quatatec.rocketmq.spring.core.consumer;

/**
 * Receives the messages of the topic named by the class's @RocketMQMessageListener. T is the body
 * type: String (the raw text), JSONObject, or a class the JSON body is read into. Throwing makes
 * the message come back later with reconsumeTimes + 1.
 */
public interface RocketMQListener<T> {

    void onMessage(ConsumerMessage<T> message);
}
