package com.quatatec.couponservice.offlinemq.offlinerocketutils;

/**
 * topic 常量
 **/
public class WmRocketMQConstant {
    // 发券处理
    public static final String WM_TOPIC_OMNI_CHANNEL_COUPON = "wm_topic_omni_channel_coupon";
    //用券处理
    public static final String WM_TOPIC_USE_CHANNEL_COUPON = "wm_topic_use_channel_coupon";
}
