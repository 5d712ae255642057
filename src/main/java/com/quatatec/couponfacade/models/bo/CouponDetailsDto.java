package com.quatatec.couponfacade.models.bo;

import lombok.Data;

/**
 * 有赞：凭证详情。时间为 yyyy-MM-dd HH:mm:ss 字符串，金额单位为分。
 */
@Data
public class CouponDetailsDto {

    private Long id;

    private Long activityId;

    /**
     * 优惠方式：1 立减，2 折扣
     */
    private Long preferentialMode;

    private Long value;

    private String currency;

    /**
     * 有赞券状态：1 未使用，2 已使用，3 其他
     */
    private Integer status;

    private String validStartTime;

    private String validEndTime;

    private String phone;

    private String sentAt;

    private String verifyCode;

    /**
     * 持券会员的有赞 openId
     */
    private String yzOpenId;
}
