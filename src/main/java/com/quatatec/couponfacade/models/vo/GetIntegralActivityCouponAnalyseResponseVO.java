/*
 * Holds the counts and totals for each exchange code. cash and userRate are BigDecimal and stay
 * null until set, unlike the long counters.
 */
package com.quatatec.couponfacade.models.vo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 积分兑换活动的券分析结果（也是按兑换编码聚合的查询结果行）。计数字段为基本类型，未赋值时为 0。
 */
@Data
public class GetIntegralActivityCouponAnalyseResponseVO {

    private String exchangeCode;

    /**
     * 领券人数
     */
    private long users;

    /**
     * 券金额合计
     */
    private BigDecimal cash;

    /**
     * 券总数
     */
    private long total;

    /**
     * 兑换张数
     */
    private long changeNum;

    /**
     * 已使用张数（聚合查询的计数列也用此字段）
     */
    private long usedNum;

    /**
     * Count of coupons not yet used; nothing here ties it to total minus usedNum.
     */
    private long unUsedNum;

    /**
     * 使用率，保留两位小数
     */
    private BigDecimal userRate;
}
