package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A coupon code with the order it is to be used on: the input of the coupon-rule check (not a
 * table).
 */
@Data
public class CouponOrderEntityPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String couponCode;

    private Long sysCompanyId;

    private Long sysBrandId;

    /**
     * 订单信息（金额、件数、会员）
     */
    private OrderInfoPO orderInfoPO;

    /**
     * 订单信息（门店限制、组织限制按其门店编码判断）
     */
    private OrderInfoPO orderInfo;

    /**
     * 订单商品明细
     */
    private ArrayList<OrderDetailInfoPO> orderDetailInfoPOList;

    /**
     * 订单商品明细（商品属性限制按其判断）
     */
    private ArrayList<OrderDetailInfoPO> orderDetailInfo;

    /**
     * false 时不做券的商品件数条件判断
     */
    private Boolean goodsNumConditionSwitch;
}
