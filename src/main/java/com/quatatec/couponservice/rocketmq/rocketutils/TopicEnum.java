/*
 * Maps a message count to one of four topic names.
 */
package com.quatatec.couponservice.rocketmq.rocketutils;

public enum TopicEnum {
    TOPIC_1(1, 100, RocketMQConstants.TOPIC_1),
    TOPIC_2(101, 10000, RocketMQConstants.TOPIC_2),
    TOPIC_3(10001, 100000, RocketMQConstants.TOPIC_3),
    TOPIC_4(100001, Integer.MAX_VALUE, RocketMQConstants.TOPIC_4);

    private int limitStart;

    private int limitEnd;

    private String topic;

    TopicEnum(int limitStart, int limitEnd, String topic) {
        this.limitStart = limitStart;
        this.limitEnd = limitEnd;
        this.topic = topic;
    }

    /**
     * Scans the constants in declaration order and returns the first range containing sum. For
     * example, 5000 falls in 101–10000 and yields TOPIC_2, while 0 or a negative sum matches
     * nothing and returns null.
     */
    public static String getTopic(int sum) {
        for (TopicEnum topicEnum : TopicEnum.values()) {
            if (sum >= topicEnum.limitStart && sum <= topicEnum.limitEnd) {
                return topicEnum.topic;
            }
        }
        return null;
    }

    public String getTopic() {
        return topic;
    }
}
