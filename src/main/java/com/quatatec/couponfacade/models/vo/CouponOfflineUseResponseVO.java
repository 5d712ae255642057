/*
 * A Lombok holder for one offline redemption message. The amounts are BigDecimal so money keeps
 * its exact decimals, and useTime stays a string rather than a Date.
 */
package com.quatatec.couponfacade.models.vo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 线下核销消息。
 */
@Data
public class CouponOfflineUseResponseVO {

    private String couponCode;

    /**
     * 企业编码
     */
    private String companyCode;

    /**
     * 核销门店编码
     */
    private String useStoreCode;

    /**
     * 核销业务单号（订单号）
     */
    private String useBusinessCode;

    private BigDecimal useBusinessAmount;

    /**
     * 核销时间，yyyy-MM-dd HH:mm:ss
     */
    private String useTime;

    /**
     * 优惠金额
     */
    private BigDecimal discountMoney;
}
