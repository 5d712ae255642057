/*
 * Gathers a coupon availability query: member identifiers, an availability filter, paging, and the
 * order with its lines.
 */
package com.quatatec.couponfacade.models.bo;

import com.quatatec.couponfacade.models.po.OrderDetailInfoPO;
import com.quatatec.couponfacade.models.po.OrderInfoPO;

import java.util.ArrayList;

import lombok.Data;

/**
 * 查询会员在某订单下的可用券列表的请求。
 */
@Data
public class CouponOrderAvailableBO {

    /**
     * 品牌编码
     */
    private String brandCode;

    /**
     * 会员手机号、ERP id、卡号，用于定位会员
     */
    private String phone;

    /**
     * Alternatives to the phone for locating the member.
     */
    private String erpId;

    private String cardNo;

    /**
     * 空或 "3" 全部，"1" 只看可用，"2" 只看不可用
     */
    private String availableType;

    /**
     * 页码，从 1 开始
     */
    private Integer pageNo;

    /**
     * Rows per page. With pageNo starting at 1, page 3 of size 20 covers rows 41 to 60.
     */
    private Integer pageSize;

    /**
     * 订单信息（必填）
     */
    private OrderInfoPO orderInfo;

    /**
     * 订单明细
     */
    private ArrayList<OrderDetailInfoPO> orderDetailInfo;
}
