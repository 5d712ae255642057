/*
 * Resolves a member's ERP id, scoped by company and brand, to the full model or just the code.
 */
package com.quatatec.couponservice.service;

import com.quatatec.members.facade.models.MemberInfoModel;

public interface MemberService {
    MemberInfoModel queryMemberByErpId(String memberErpId, Long companyId, Long brandId);

    String queryMemberCodeByErpId(String memberErpId, Long companyId, Long brandId);
}
