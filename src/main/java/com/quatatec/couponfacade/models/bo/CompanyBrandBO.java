/*
 * Carries a company id and a brand id together. The all-args constructor takes the company first,
 * then the brand.
 */
package com.quatatec.couponfacade.models.bo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 企业 id 与品牌 id。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CompanyBrandBO {

    private Long companyId;

    private Long brandId;
}
