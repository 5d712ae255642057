/*
 * For a normal send, it names the definition, member, company, brand and the business behind the
 * send. The task, gift-bag and manual-task fields mark where the send came from. For
 * cross-industry quota work, sendGuideId or sendGuideIdList names the guides and
 * sendCouponQuantity gives the count.
 */
package com.quatatec.couponfacade.models.vo;

import java.util.List;

import lombok.Data;

/**
 * 单张发券请求；异业券配额分配/释放时也用它携带导购及数量。
 */
@Data
public class SendCouponSimpleRequestVO {

    private Long couponDefinitionId;

    private String memberCode;

    private Long companyId;

    private Long brandId;

    private String brandCode;

    /**
     * 发放业务类型、业务 id、业务名称
     */
    private String sendType;

    private Long sendBussienId;

    private String businessName;

    /**
     * 发券任务 id，用于查询增值金额
     */
    private String taskId;

    /**
     * 券包（红包）id
     */
    private Long mktGiftBagId;

    /**
     * 是否券包中最后一张：1 是
     */
    private Byte isGiftBagLastCoupon;

    /**
     * 手动任务 id
     */
    private Long manualId;

    private Long couponQuotaId;

    private Long sendGuideId;

    private List<Long> sendGuideIdList;

    private Integer sendCouponQuantity;
}
