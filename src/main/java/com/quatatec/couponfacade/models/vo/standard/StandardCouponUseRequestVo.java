/*
 * Names the company and brand, the coupon to redeem, and the store, order number, order amount and
 * time of the redemption.
 */
package com.quatatec.couponfacade.models.vo.standard;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 标准接口：核销一张券。
 */
@Data
public class StandardCouponUseRequestVo {

    private Long sysCompanyId;

    private String brandCode;

    private String couponCode;

    /**
     * 核销门店编码
     */
    private String storeCode;

    /**
     * 订单号
     */
    private String orderNo;

    private BigDecimal orderAmount;

    /**
     * 核销时间字符串
     */
    private String useTime;
}
