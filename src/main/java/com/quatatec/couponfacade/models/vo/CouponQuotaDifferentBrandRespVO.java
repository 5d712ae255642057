/*
 * One list row for a cross-industry quota: its identity, topic and coupon, member and send counts,
 * on/off state, dates, and coupon pickup settings.
 */
package com.quatatec.couponfacade.models.vo;

import java.util.Date;

import lombok.Data;

/**
 * 异业券配额列表的一行。日期为 yyyy-MM-dd HH:mm:ss 字符串。
 */
@Data
public class CouponQuotaDifferentBrandRespVO {

    private Long couponQuotaId;

    private String batchNo;

    private String quotaTopic;

    private String couponName;

    private Long couponDefinitionId;

    private Integer memberCount;

    private Integer memberAverage;

    private Integer sendCount;

    private Integer totalNumber;

    /**
     * 1 开启，0 关闭
     */
    private Integer state;

    private String startDate;

    private String endDate;

    private String createDate;

    private Integer getCouponDayCount;

    /**
     * A java.util.Date, unlike the string fields startDate, endDate and createDate.
     */
    private Date getCouponEndTime;

    private Boolean getCouponSwitch;

    /**
     * 异业券所属品牌名称
     */
    private String couponBrandName;
}
