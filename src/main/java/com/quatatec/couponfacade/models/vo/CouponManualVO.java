/*
 * A plain Lombok holder; each search field is optional, and pageNumber with pageSize select the
 * page.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 异业券手动任务分页查询条件（品牌、券批次、券名称）。
 */
@Data
public class CouponManualVO {

    private Long sysBrandId;

    /**
     * 券批次
     */
    private String batchNum;

    private String couponDefinitionName;

    private Integer pageNumber;

    private Integer pageSize;
}
