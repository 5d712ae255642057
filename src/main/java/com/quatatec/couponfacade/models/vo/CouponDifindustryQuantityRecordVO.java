/*
 * A plain Lombok holder of one manual task's counts. surplusQuantiy is whatever the caller sets,
 * because nothing here works it out from the total and used counts.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 异业券手动任务的数量：总数、已用、剩余。
 */
@Data
public class CouponDifindustryQuantityRecordVO {

    private Long couponManualId;

    private String batchNum;

    /**
     * 总数量（任务的 memberCount）
     */
    private Integer totalQuantiy;

    /**
     * 已用数量（任务的 successCount）
     */
    private Integer useQuantiy;

    /**
     * 剩余数量
     */
    private Integer surplusQuantiy;
}
