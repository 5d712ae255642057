/*
 * Carries one existing ERP coupon: its code, ERP definition and member ids, member code, validity
 * dates, use state and time, and the send business.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 手动同步一张 ERP 已有的券。日期为 yyyyMMdd 字符串。
 */
@Data
public class SendCouponSimpleOldVO {

    private String couponCode;

    private String erpCouponDefinitionCode;

    private String erpId;

    private String memberCode;

    private String startTime;

    private String endTime;

    /**
     * "N" 未使用，其他为已使用
     */
    private String isuse;

    private String useTime;

    private String sendType;

    private Long sendBussienId;

    private String businessName;
}
