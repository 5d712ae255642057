/*
 * One row of the quota send detail list. It holds the store and staff who sent the coupon, the
 * coupon and its face value, the receiving member, and the send and receive times with status.
 * Lombok adds a builder plus no-argument and all-argument constructors, so a row can be built
 * fluently or filled through setters.
 */
package com.quatatec.couponfacade.models.vo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 配额发券明细列表的一行。
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CouponQuotaSendDetailListResponseVO {

    private Long sysCompanyId;

    private Long sysBrandId;

    private String storeName;

    private String sysStoreOnlineCode;

    private String staffName;

    private String staffCode;

    private String couponName;

    private String couponCode;

    /**
     * 券面额
     */
    private BigDecimal couponMoney;

    private String memberCode;

    private String memberName;

    private String memberPhone;

    private String memberCardNo;

    private Date sendTime;

    private Date receiveTime;

    /**
     * 券状态：19 未领取，20 待使用，25 已过期，30 已核销
     */
    private Integer couponStatue;

    /**
     * 1 已领取，0 未领取
     */
    private Integer isReceived;
}
