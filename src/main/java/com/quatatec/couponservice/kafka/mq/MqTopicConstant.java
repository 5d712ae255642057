package com.quatatec.couponservice.kafka.mq;

/**
 * @desc：优惠券相关的消息队列Topic
 */
public interface MqTopicConstant {
    /**
     * 全量核销MqTopic
     */
    String ALL_COUPON_USE="ALL_COUPON_OFFLINE_USE";
    /**
     * 核销MqTopic
     */
    String COUPON_USE = "COUPON_OFFLINE_USE";
    /**
     * 测试环境核销MqTopic
     */
    String COUPON_USE_SIT = "COUPON_OFFLINE_USE_SIT";

    /**
     * 线下优惠券生成MqTopic
     */
    String COUPON_OFFLINE_CREATE = "COUPON_OFFLINE_CREATE";

    /**
     * ERP同步电子券
     */
    String IPOS_COUPON = "IPOS_COUPON";

    /**
     * 全量数据ERP同步电子券
     */
    String ALL_IPOS_COUPON = "ALL_IPOS_COUPON";

    /**
     * 数据同步队列
     */
    String COUPON_Synchronize = "COUPON_Synchronize";

    /**
     * 线下逆向全量
     */
    String ALL_COUPON_REVERSAL="ALL_COUPON_OFFLINE_REVERSAL";

    /**
     * 线下逆向
     */
    String COUPON_REVERSAL = "COUPON_OFFLINE_REVERSAL";
}
