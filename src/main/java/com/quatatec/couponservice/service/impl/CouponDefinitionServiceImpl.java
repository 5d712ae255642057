/*
 * Resolves an ERP coupon definition code to one company and brand's definition. The database query
 * filters by code alone, and the company, brand and validity checks run in memory on the rows it
 * returns.
 */
package com.quatatec.couponservice.service.impl;

import com.quatatec.couponfacade.models.bo.CompanyBrandBO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOExample;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.service.CouponDefinitionService;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CouponDefinitionServiceImpl implements CouponDefinitionService {
    private static final Logger log = LoggerFactory.getLogger(CouponDefinitionServiceImpl.class);

    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;

    @Override
    public CouponDefinitionPOWithBLOBs getCouponDefinitionByErp(String erpCouponDefinitionCode, CompanyBrandBO companyBrandBO) {
        // Both kinds of bad argument fail before any query with IllegalArgumentException, the same
        // exception type thrown when nothing matches, so a caller handles one type for every
        // failure.
        if (StringUtils.isBlank(erpCouponDefinitionCode) || companyBrandBO == null) {
            throw new IllegalArgumentException("ERP券定义编码或企业品牌为空");
        }
        CouponDefinitionPOExample example = new CouponDefinitionPOExample();
        example.createCriteria().andErpCouponDefinitionCodeEqualTo(erpCouponDefinitionCode);
        // Newest id first, so findFirst after the filter picks the latest matching row. For
        // example, rows 30 (brand B) and 12 (brand A) with the same code give 12 when asked for
        // brand A.
        example.setOrderByClause("coupon_definition_id desc");
        List<CouponDefinitionPOWithBLOBs> list = couponDefinitionPOMapper.selectByExampleWithBLOBs(example);
        // 同一 ERP 编码可能在多个企业/品牌下使用，只取本企业本品牌的有效券定义（最新的一条）
        CouponDefinitionPOWithBLOBs definition = list.stream()
                .filter(d -> Objects.equals(companyBrandBO.getCompanyId(), d.getSysCompanyId())
                        && Objects.equals(companyBrandBO.getBrandId(), d.getSysBrandId())
                        && !Boolean.FALSE.equals(d.getValid()))
                .findFirst().orElse(null);
        // Only rows whose valid equals Boolean.FALSE are dropped by the filter. A code that exists
        // only under other company/brand pairs, or only on dropped rows, ends here with an
        // exception and never as a null return.
        if (definition == null) {
            log.info("getCouponDefinitionByErp 券定义不存在 erpCode:{}, company:{}, brand:{}", erpCouponDefinitionCode,
                    companyBrandBO.getCompanyId(), companyBrandBO.getBrandId());
            throw new IllegalArgumentException("ERP券定义编码:" + erpCouponDefinitionCode + ",在该企业品牌下不存在");
        }
        return definition;
    }
}
