package com.quatatec.couponservice.offlinemq.offlinerocketutils;

/**
 * @Description 离线消息
 */
public enum OfflineTopicEnum {
    TOPIC_OFFLINE_1("quatatec_topic_send_coupon1","quatatec_topic_send_offline_coupon1"),
    TOPIC_OFFLINE_2("quatatec_topic_send_coupon2","quatatec_topic_send_offline_coupon2"),
    TOPIC_OFFLINE_3("quatatec_topic_send_coupon3","quatatec_topic_send_offline_coupon3"),
    TOPIC_OFFLINE_4("quatatec_topic_send_coupon4","quatatec_topic_send_offline_coupon4")
    ;
    private String topic;
    private String offlineTopic;
    private OfflineTopicEnum(String topic,String offlineTopic){
        this.topic = topic;
        this.offlineTopic = offlineTopic;
    }

    /**
     * 通过topic获取到对应的线下topic
     * @param topic
     * @return
     */
    public static String getOfflineTopic(String topic){
        // Only the four numbered send-coupon topics are mapped. For example,
        // quatatec_topic_send_coupon2 gives quatatec_topic_send_offline_coupon2, and any other topic
        // gives null.
        OfflineTopicEnum[] topicEnums = values();
        for(OfflineTopicEnum topicEnum:topicEnums){
            // topic must not be null, because equals is called on it.
            if(topic.equals(topicEnum.topic))
                return topicEnum.offlineTopic;
        }
        return null;
    }

    public String getOfflineTopic() {
        return offlineTopic;
    }

}
