/*
 * Filters quota send details by company and brand, online organization codes, cached store and
 * staff selections, coupon name, a send-time window and the received flag. pageNo and pageSize
 * pick the page.
 */
package com.quatatec.couponfacade.models.vo;

import java.util.Date;

import lombok.Data;

/**
 * 配额发券明细列表（及导出）查询条件。
 */
@Data
public class CouponQuotaSendDetailListRequestVO {

    private Long sysCompanyId;

    private Long sysBrandId;

    /**
     * 线上组织编码，逗号分隔
     */
    private String onlineOrgCodes;

    /**
     * 中台缓存的已选门店 key
     */
    private String selectedStoreKey;

    /**
     * 中台缓存的已选导购 key
     */
    private String selectedStaffKey;

    private String couponName;

    private Date sendTimeStart;

    private Date sendTimeEnd;

    /**
     * 1 已领取，0 未领取
     */
    private Integer isReceived;

    /**
     * 发券渠道来源（1 企微）
     */
    private Integer couponChannelSource;

    private Integer pageNo;

    private Integer pageSize;
}
