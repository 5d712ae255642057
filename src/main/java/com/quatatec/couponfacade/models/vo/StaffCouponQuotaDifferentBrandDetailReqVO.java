/*
 * Selects one quota by couponQuotaId, optionally narrowed by a store or staff name, with page
 * settings.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 异业券配额的导购明细查询（及导出）条件。
 */
@Data
public class StaffCouponQuotaDifferentBrandDetailReqVO {

    private Long couponQuotaId;

    /**
     * 门店或导购名称（模糊）
     */
    private String storeOrStaffName;

    private Integer pageNo;

    private Integer pageSize;
}
