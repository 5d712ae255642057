/*
 * Holds the topic names, tags and numeric settings shared by the coupon-sending RocketMQ code.
 * TopicEnum reads TOPIC_1 through TOPIC_4 to pick a topic by message count.
 * RocketMQProducerService appends TOPIC_MESSAGE to a caller's topic. Each tag travels with its
 * topic in the Destination a send builds. The consumer cache setting works out to 172800 seconds.
 */
package com.quatatec.couponservice.rocketmq.rocketutils;

public class RocketMQConstants {

    public static final long WECHAT_MESSAGE_RESULT_ERRORCODE = 0;

    public static final String CHARSET = "UTF-8";

    //默认tag
    public static final String TAG_SEND_COUPON = "tagSendCouponService";
    //线上自主吊牌tag
    public static final String TAG_ONLINE_SEND_COUPON = "tagOnlineSendCouponService";
    //员工码线下吊牌tag
    public static final String TAG_PRE_EMP_SEND_COUPON = "tagPreEmpSendCouponService";
    //员工码线上吊牌tag
    public static final String TAG_PRE_EMP_ONLINE_SEND_COUPON = "tagPreEmpOnlineSendCouponService";

    //线上自主吊牌tag(简配)
    public static final String TAG_SIMPLE_SEND_COUPON = "tagSimpleSendCouponService";

    //跨行业吊牌tag
    public static final String TAG_DIFINDUSTRY_COUPON = "tagDifindustryCouponService";

    /**
     * TopicEnum binds these four, in order, to message counts 1–100, 101–10000, 10001–100000 and
     * 100001 upward, so a larger send lands on a higher-numbered topic.
     */
    public static final String TOPIC_1 = "quatatec_topic_send_coupon1";
    public static final String TOPIC_2 = "quatatec_topic_send_coupon2";
    public static final String TOPIC_3 = "quatatec_topic_send_coupon3";
    public static final String TOPIC_4 = "quatatec_topic_send_coupon4";

    /**
     * sendWechatMessage appends this to the caller's topic, so "quatatec_topic_send_coupon1"
     * becomes "quatatec_topic_send_coupon1_message".
     */
    public static final String TOPIC_MESSAGE = "_message";


    //线下吊牌默认tag
    public static final String TAG_SEND_OFFLINE_COUPON = "tagSendOfflineCouponService";
    //员工码线下吊牌tag
    public static final String TAG_PRE_EMP_SEND_OFFLINE_COUPON = "tagPreEmpSendOfflineCouponService";
    //线下自主吊牌tag(简配)
    public static final String TAG_SIMPLE_SEND_OFFLINE_COUPON = "tagSimpleSendOfflineCouponService";

    /**
     * These four repeat the numbering of TOPIC_1 to TOPIC_4, but TopicEnum never returns them;
     * which one a send uses is decided outside this class.
     */
    public static final String TOPIC_OFFLINE_1 = "quatatec_topic_send_offline_coupon1";
    public static final String TOPIC_OFFLINE_2 = "quatatec_topic_send_offline_coupon2";
    public static final String TOPIC_OFFLINE_3 = "quatatec_topic_send_offline_coupon3";
    public static final String TOPIC_OFFLINE_4 = "quatatec_topic_send_offline_coupon4";

    /**
     * Unlike the numbered topics, these two carry no count suffix, and TopicEnum does not choose
     * from them.
     */
    public static final String TOPIC_OFFLINE = "quatatec_topic_send_coupon_simple";
    public static final String TOPIC_OFFLINE_WEBHOOK = "quatatec_topic_send_coupon_simple_webhook";

    //消费缓存时长(48小时，单位秒)
    public static final long TOPIC_CONSUMER_CACHE = 48 * 60 * 60L;

    //会员首次来门店topic
    public static final String TOPIC_MEMBER_REGISTER = "public_pro_member_register_message";
    //会员绑定手机号(执行常规注册方法)topic
    public static final String TOPIC_MEMBER_BIND = "public_pro_member_bind_message";
}
