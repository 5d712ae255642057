/*
 * Carries everything needed to write one coupon entity from an offline ERP record. @Builder lets
 * callers set only the fields they have, and the no-args constructor gives frameworks an empty
 * instance to fill.
 */
package com.quatatec.couponfacade.models.bo;

import com.quatatec.couponfacade.models.po.CouponDefinitionPO;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 线下 ERP 发券同步时，新建或更新券实体所需的数据。
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateErpCouponBO {

    /**
     * 已存在的券实体 id（更新时设置）
     */
    private Long couponEntityId;

    /**
     * Source of the coupon's rules. Company and brand come separately, from companyBrandBO.
     */
    private CouponDefinitionPO couponDefinitionPO;

    private CompanyBrandBO companyBrandBO;

    private String couponCode;

    /**
     * 发券时间，即有效期开始
     */
    private Date sendDate;

    /**
     * 过期时间，即有效期结束
     */
    private Date expiredDate;

    /**
     * 线下更新时间（原样字符串）
     */
    private String offlineUpdateDate;

    private String memberCode;

    private Boolean isUse;

    private Byte couponStatus;

    private Date useTime;

    /**
     * 核销业务单号
     */
    private String useBuinessCode;

    private String useStoreCode;

    private String usePassword;

    private Boolean valid;
}
