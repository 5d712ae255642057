/*
 * Maps each online coupon-sending tag to the tag used for its offline follow-up message by
 * scanning the constants in order; an unknown tag gives null. The plain and difindustry constants
 * share the same offline tag.
 */
package com.quatatec.couponservice.offlinemq.offlinerocketutils;

/**
 * @Description 离线消息
 */
public enum  OfflineTagEnum {

    TAG_SEND_OFFLINE_COUPON("tagSendCouponService","tagSendOfflineCouponService"),   //线下店铺 执行走线下推送到门店
    TAG_PRE_EMP_SEND_OFFLINE_COUPON("tagPreEmpSendCouponService","tagPreEmpSendOfflineCouponService"),
    TAG_SIMPLE_SEND_OFFLINE_COUPON("tagSimpleSendCouponService","tagSimpleSendOfflineCouponService"),
    TAG_DIFINDUSTRY_SEND_OFFLINE_COUPON("tagDifindustryCouponService","tagSendOfflineCouponService"),
    ;
    private String tag;
    private String offlineTag;
    private OfflineTagEnum(String tag,String offlineTag){
        this.tag = tag;
        this.offlineTag = offlineTag;
    }

    /**
     * 通过tag获取到对应的线下tag
     * @param tag
     * @return
     */
    public static String getOfflineTag(String tag){
        OfflineTagEnum[] tagEnums = values();
        for(OfflineTagEnum tagEnum:tagEnums){
            // tag must be non-null, since equals is called on it; the stored tags are distinct, so
            // at most one constant matches.
            if(tag.equals(tagEnum.tag))
                return tagEnum.offlineTag;
        }
        return null;
    }

    public String getOfflineTag() {
        return offlineTag;
    }

}
