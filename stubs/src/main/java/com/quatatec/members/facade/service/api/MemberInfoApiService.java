// Stand-in for the members service's Feign client of its member API (the real one is not available here).
package com.quatatec.members.facade.service.api;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.models.bo.CompanyMemberInfoBo;
import com.quatatec.members.facade.models.bo.GetMemberDeductionInfo;
import com.quatatec.members.facade.models.query.CouponMemberPo;
import com.quatatec.members.facade.vo.MemberInfoApiModel;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;

/**
 * Member lookups. A lookup that finds nobody answers success with null data; one sent without any condition fails.
 */
@FeignClient(name = "members", contextId = "memberInfoApiService", path = "/memberInfoApi")
public interface MemberInfoApiService {

    /** The member matching every non-null field of the model (memberCode, phone, cardNo, erpId, brandId ...). */
    @PostMapping("/getSingleMemberModel")
    ResponseData<MemberInfoModel> getSingleMemberModel(@RequestBody MemberInfoModel memberInfoModel);

    /** Same conditions as getSingleMemberModel. */
    @PostMapping("/getMemberModel")
    ResponseData<MemberInfoModel> getMemberModel(@RequestBody MemberInfoModel memberInfoModel);

    /** The members of the given codes (in the brand/company when given). */
    @PostMapping("/getMemberInfoByCodeList")
    ResponseData<List<MemberInfoModel>> getMemberInfoByCodeList(@RequestBody CouponMemberPo couponMemberPo);

    /** The same person's members in the company's other brands (same phone). */
    @PostMapping("/getOtherBrandMember")
    ResponseData<List<MemberInfoModel>> getOtherBrandMember(@RequestBody MemberInfoModel memberInfoModel);

    /** One page of the brand's members matching name (part) and card number. */
    @PostMapping("/getMemberInfo")
    ResponseData<PageInfo<MemberInfoModel>> getMemberInfo(@RequestBody MemberInfoApiModel memberInfoApiModel);

    /** Card number, name and level of the members of the given codes. */
    @PostMapping("/getCompanyWxMemberInfo")
    ResponseData<List<CompanyMemberInfoBo>> getCompanyWxMemberInfo(@RequestBody CouponMemberPo couponMemberPo);

    @GetMapping("/getMemberInfoByCardNo")
    ResponseData<GetMemberDeductionInfo> getMemberInfoByCardNo(@RequestParam("cardNo") String cardNo,
                                                               @RequestParam(value = "brandId", required = false) Long brandId);

    @GetMapping("/queryMemberInfoByErpId")
    ResponseData<MemberInfoModel> queryMemberInfoByErpId(@RequestParam("erpId") String erpId,
                                                         @RequestParam(value = "brandId", required = false) Long brandId,
                                                         @RequestParam(value = "sysCompanyId", required = false) Long sysCompanyId);
}
