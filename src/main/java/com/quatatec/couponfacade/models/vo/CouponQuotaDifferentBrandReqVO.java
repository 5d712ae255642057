/*
 * Filters a paged list of cross-industry quotas by company and brand, text fields and the coupon's
 * owning brand. Start date, end date and creation date each take a start and end string pair, and
 * pageNo with pageSize pick the page.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 异业券配额列表查询条件。日期条件为 yyyy-MM-dd HH:mm:ss 字符串。
 */
@Data
public class CouponQuotaDifferentBrandReqVO {

    private Long sysCompanyId;

    private Long sysBrandId;

    /**
     * 配额主题或券名称（模糊）
     */
    private String quotaTopicOrCouponName;

    private String couponName;

    private String quotaTopic;

    private String batchNo;

    /**
     * 异业券所属品牌
     */
    private Long couponBrandId;

    private String startDateStart;

    private String startDateEnd;

    private String endDateStart;

    private String endDateEnd;

    private String createDateStart;

    private String createDateEnd;

    private Integer pageNo;

    private Integer pageSize;
}
