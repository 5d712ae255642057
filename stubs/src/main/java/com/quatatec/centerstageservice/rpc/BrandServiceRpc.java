// Stand-in for the centre service's Feign client (the real one is not available here).
package com.quatatec.centerstageservice.rpc;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

import com.quatatec.centerstageservice.models.po.SysBrandPo;
import com.quatatec.centerstageservice.models.vo.SysBrandVo;
import com.quatatec.utils.responseinfo.ResponseData;

/** Brands of the companies. An unknown brand answers a failure (code not 0). */
@FeignClient(name = "centerstage", contextId = "brandServiceRpc", path = "/centerstage/brand")
public interface BrandServiceRpc {

    /** Id of the brand with brandCode in company sysCompanyId. */
    @PostMapping("/getBrandIdByCode")
    ResponseData<Long> getBrandIdByCode(@RequestBody SysBrandPo sysBrandPo);

    /** The brand with brandCode (any company), with its sysBrandId and sysCompanyId. */
    @PostMapping("/getBrandIdAndCompanyIdByCode")
    ResponseData<SysBrandPo> getBrandIdAndCompanyIdByCode(@RequestBody SysBrandPo sysBrandPo);

    @GetMapping("/getBrandByID")
    ResponseData<SysBrandPo> getBrandByID(@RequestParam(value = "sysBrandId", required = false) Long sysBrandId);

    /** The brands of sysBrandIdList (within sysCompanyId when given); unknown ids are left out. */
    @PostMapping("/getBarndListByBrandIds")
    ResponseData<List<SysBrandPo>> getBarndListByBrandIds(@RequestBody SysBrandVo sysBrandVo);
}
