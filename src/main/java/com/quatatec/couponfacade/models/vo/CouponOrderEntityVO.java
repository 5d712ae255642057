/*
 * Describes one coupon checked against an order. It covers the coupon's identity and type, the
 * money or discount it grants, and limits such as minMoney, maxOffsetAmount and maxPreferential.
 * It also lists the stores and goods it applies to and a reason when it fails. Included goods come
 * as one comma-separated string, while excluded goods come as a list.
 */
package com.quatatec.couponfacade.models.vo;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

/**
 * 优惠券在某订单上的校验结果。
 */
@Data
public class CouponOrderEntityVO {

    /**
     * 校验结果类型：见 TypeEnum
     */
    private String type;

    private String couponCode;

    private String couponName;

    /**
     * 券类型说明
     */
    private String couponType;

    /**
     * 最大抵扣金额
     */
    private BigDecimal maxOffsetAmount;

    private BigDecimal money;

    /**
     * 折扣（已换算为 10 折制，例如 8.5 表示 85 折）
     */
    private Double discount;

    private BigDecimal minMoney;

    private Integer couponSize;

    private Integer couponSizeNum;

    private String storeCodes;

    /**
     * 适用商品编码，逗号分隔
     */
    private String goodsSKUCodes;

    /**
     * 不适用商品编码
     */
    private List<String> goodsSKUCodesNot;

    /**
     * 不可用原因
     */
    private String reason;

    private Long couponDefinitionId;

    private BigDecimal exchangeValue;

    private Integer doubleDiscountState;

    private Integer goodsCondition;

    private BigDecimal maxPreferential;
}
