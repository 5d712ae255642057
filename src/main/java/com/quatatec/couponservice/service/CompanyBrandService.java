package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.bo.CompanyBrandBO;

public interface CompanyBrandService {
    /**
     * Both ids are passed as strings here, while the producers take sysCompanyId as a long.
     */
    CompanyBrandBO getCompanyBrand(String sysCompanyId, String brandId);
}
