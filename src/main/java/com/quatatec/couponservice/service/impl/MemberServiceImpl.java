/*
 * Looks up member data through the remote MemberInfoApiService, turning a non-success response
 * code into an exception and a missing member into null.
 */
package com.quatatec.couponservice.service.impl;

import com.quatatec.couponservice.service.MemberService;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.utils.responseinfo.ResponseData;

import io.jsonwebtoken.lang.Assert;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemberServiceImpl implements MemberService {

    @Autowired
    private MemberInfoApiService memberInfoApiService;

    @Override
    public MemberInfoModel queryMemberByErpId(String erpId, Long companyId, Long brandId) {
        // The remote call takes brandId before companyId, the reverse of this method's parameter
        // order.
        ResponseData<MemberInfoModel> result = memberInfoApiService.queryMemberInfoByErpId(erpId, brandId, companyId);
        // A non-success code makes Assert throw instead of returning, so callers never see the
        // failed response.
        Assert.isTrue(SysResponseEnum.SUCCESS.getCode() == result.getCode(), "获取会员数据异常");
        return result.getData();
    }

    @Override
    public String queryMemberCodeByErpId(String erpId, Long companyId, Long brandId) {
        MemberInfoModel infoModel = this.queryMemberByErpId(erpId, companyId, brandId);
        // A success response with no member yields null instead of an exception.
        if(infoModel == null){
            return null;
        }
        return infoModel.getMemberCode();
    }
}
