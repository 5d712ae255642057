package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One goods line of the order a coupon is checked against (not a table).
 */
@Data
public class OrderDetailInfoPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String goodsCode;

    private String skuCode;

    /**
     * 单价
     */
    private BigDecimal goodsMoney;

    /**
     * 件数（数字字符串）
     */
    private String goodsNumber;

    /**
     * 折扣率（小数字符串，如 "0.85"）
     */
    private String goodsRebate;

    /**
     * 行金额
     */
    private BigDecimal money;
}
