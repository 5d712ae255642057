// Stand-in for the company RocketMQ layer's received-message wrapper (the real library is not available here).
package cn.quatatec.rocketmq.spring.core.consumer;

/**
 * One received message: the body converted to the listener's type, plus topic, tag as sent,
 * message id, keys and how often it was delivered before.
 */
public class ConsumerMessage<T> {

    private final T message;
    private final String topic;
    private final String tags;
    private final String keys;
    private final String msgId;
    private final int reconsumeTimes;

    public ConsumerMessage(T message, String topic, String tags, String keys, String msgId, int reconsumeTimes) {
        this.message = message;
        this.topic = topic;
        this.tags = tags;
        this.keys = keys;
        this.msgId = msgId;
        this.reconsumeTimes = reconsumeTimes;
    }

    public T getMessage() {
        return message;
    }

    public String getTopic() {
        return topic;
    }

    public String getTags() {
        return tags;
    }

    public String getKeys() {
        return keys;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getReconsumeTimes() {
        return reconsumeTimes;
    }

    @Override
    public String toString() {
        return "ConsumerMessage{topic=" + topic + ", tags=" + tags + ", msgId=" + msgId
                + ", reconsumeTimes=" + reconsumeTimes + ", message=" + message + "}";
    }
}
