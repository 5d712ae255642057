/*
 * Names the source manual task, the target brand and member, the sending guide and quota, and the
 * business behind the send.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 异步发一张异业券的请求。
 */
@Data
public class SendCouponAsyncSimpleRequestVO {

    /**
     * 来源手动任务 id
     */
    private Long manualId;

    /**
     * 目标品牌
     */
    private Long brandId;

    private String memberCode;

    private Long sendGuideId;

    private Long couponQuotaId;

    /**
     * 发放业务 id、类型、名称
     */
    private Long sendBussienId;

    private String sendType;

    private String businessName;
}
