package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.bo.CompanyBrandBO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;

/**
 * 券定义查询。
 */
public interface CouponDefinitionService {

    /**
     * 企业、品牌下 ERP 券定义编码对应的有效券定义；找不到时抛 IllegalArgumentException。
     */
    CouponDefinitionPOWithBLOBs getCouponDefinitionByErp(String erpCouponDefinitionCode, CompanyBrandBO companyBrandBO);
}
