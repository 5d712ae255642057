/*
 * Data holder pairing an authorized official-account id with a coupon activity id; Lombok
 * generates accessors, and the no-argument constructor allows empty instantiation.
 */
package com.quatatec.couponservice.common.datavo;

import lombok.Data;

@Data
public class YouzanCouponBO {
    /**
     * 有赞卡券授权公众号
     */
    private String authorityId;

    /**
     * 卡券活动Id
     */
    private Long activityId;

    public YouzanCouponBO(String authorityId,Long activityId){
        this.authorityId = authorityId;
        this.activityId = activityId;
    }

    public YouzanCouponBO(){}
}
