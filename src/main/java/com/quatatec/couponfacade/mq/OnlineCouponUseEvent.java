/*
 * Groups the online redemption message type as a static nested class, with the outer class only
 * giving it a namespace. Lombok's @Data sits on the nested class alone, so only the nested class
 * gets accessors.
 */
package com.quatatec.couponfacade.mq;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 线上核销优惠券事件（topic online_coupon_use）。消息体是 {@link OnlineCouponUseVO} 的 JSON。
 */
public class OnlineCouponUseEvent {

    /**
     * Private, so the outer holder cannot be created from outside; callers use only the nested
     * type.
     */
    private OnlineCouponUseEvent() {
    }

    /**
     * 线上核销消息体
     */
    @Data
    public static class OnlineCouponUseVO {

        /**
         * 券号
         */
        private String couponCode;

        /**
         * 企业 id，与券号一起定位券实体
         */
        private Long sysCompanyId;

        /**
         * 核销门店 id
         */
        private Long offlineUseStoreId;

        /**
         * 核销业务单号（订单号）
         */
        private String useBusinessCode;

        /**
         * 核销业务金额
         */
        private BigDecimal useBusinessAmount;

        /**
         * 核销时间，为空时取处理时间
         */
        private Date useTime;
    }
}
