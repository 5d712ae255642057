package com.quatatec.couponfacade.models.bo;

import lombok.Data;

/**
 * 有赞：买家优惠凭证列表中的一张凭证。时间为 yyyy-MM-dd HH:mm:ss 字符串，金额单位为分。
 */
@Data
public class CertificateDto {

    /**
     * 券实体 id
     */
    private Long id;

    /**
     * 券定义 id（有赞活动 id）
     */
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

    /**
     * 发放时间
     */
    private String sentAt;

    /**
     * 核销码（券号）
     */
    private String verifyCode;
}
