/*
 * Holds two separate rows side by side. Lombok adds no checks, so either row may be null until it
 * is set.
 */
package com.quatatec.couponfacade.models.vo;

import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponEntityPO;

import lombok.Data;

/**
 * 异业券发券明细对应的券定义（有效期取明细行的）及券实体。
 */
@Data
public class CouponDetailResponseVO {

    private CouponDefinitionPO couponDefinitionPO;

    private CouponEntityPO couponEntityPO;
}
