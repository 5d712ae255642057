/*
 * Identifies the quota by couponQuotaId and carries its new on or off state.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 修改异业券配额状态（同名字段复制到配额主表）。
 */
@Data
public class CouponQuotaDifferentBrandUpdateReqVO {

    private Long couponQuotaId;

    /**
     * true 开启，false 关闭（关闭后不能再开启）
     */
    private Boolean state;
}
