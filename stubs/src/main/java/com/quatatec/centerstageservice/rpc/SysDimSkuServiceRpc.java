// Stand-in for the centre service's Feign client (the real one is not available here).
package com.quatatec.centerstageservice.rpc;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

import com.quatatec.centerstageservice.models.po.SysDimSkuPo;
import com.quatatec.utils.responseinfo.ResponseData;

/** SKU dimension data (categories, year, properties). */
@FeignClient(name = "centerstage", contextId = "sysDimSkuServiceRpc", path = "/centerstage/dimSku")
public interface SysDimSkuServiceRpc {

    /** The SKUs of the comma-separated codes in the brand and company; unknown codes are left out. */
    @PostMapping("/getSkuBySkuCodeStrBrandCompanyId")
    ResponseData<List<SysDimSkuPo>> getSkuBySkuCodeStrBrandCompanyId(@RequestParam(value = "skuCodes", required = false) String skuCodes,
                                                                     @RequestParam(value = "brandId", required = false) Long brandId,
                                                                     @RequestParam(value = "sysCompanyId", required = false) Long sysCompanyId);
}
