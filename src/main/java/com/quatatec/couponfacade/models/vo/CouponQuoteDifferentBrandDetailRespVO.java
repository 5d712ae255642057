/*
 * Extends the quota row with what a detail view needs. That is the coupon definition, each guide's
 * quota detail keyed by guide id, the cached staff selection key, and the coupon brand name.
 * equals, hashCode and toString also take in the inherited quota fields.
 */
package com.quatatec.couponfacade.models.vo;

import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponQuotaDetailPO;
import com.quatatec.couponfacade.models.po.CouponQuotaPO;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 异业券配额详情：配额主表字段，加上券定义、各导购的配额明细和中台已选导购 key。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CouponQuoteDifferentBrandDetailRespVO extends CouponQuotaPO {

    private CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs;

    /**
     * 导购 id -> 配额明细
     */
    private Map<Long, CouponQuotaDetailPO> staffMap;

    private String selectedStaffKey;

    private String couponBrandName;
}
