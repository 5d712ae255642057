package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.bo.CompanyBrandBO;

public interface CompanyBrandService {
    /**
     * Both are codes: the company's code and the brand's code within that company.
     */
    CompanyBrandBO getCompanyBrand(String companyCode, String brandCode);
}
