package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The order a coupon is checked against (not a table).
 */
@Data
public class OrderInfoPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 会员在线下系统的编号；只有券主本人可用的券要与之相同
     */
    private String erpId;

    /**
     * 订单金额（用于最低消费判断）
     */
    private BigDecimal orderMoney;

    /**
     * 订单商品件数
     */
    private Integer orderNumber;

    /**
     * 下单门店编码
     */
    private String storeCode;
}
