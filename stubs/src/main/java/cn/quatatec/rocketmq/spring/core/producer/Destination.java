// Stand-in for the company RocketMQ layer's send destination (the real library is not available here).
package cn.quatatec.rocketmq.spring.core.producer;

/**
 * Where a message goes: topic, optional tag, optional keys.
 */
public class Destination {

    private String topic;
    private String tag;
    private String keys;

    public Destination(String topic, String tag, String keys) {
        this.topic = topic;
        this.tag = tag;
        this.keys = keys;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getTopic() {
        return topic;
    }

    public String getTag() {
        return tag;
    }

    public String getKeys() {
        return keys;
    }

    @Override
    public String toString() {
        return topic + (tag == null ? "" : ":" + tag);
    }

    public static class Builder {
        private String topic;
        private String tag;

        public Builder topic(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Destination build() {
            return new Destination(topic, tag, null);
        }
    }
}
