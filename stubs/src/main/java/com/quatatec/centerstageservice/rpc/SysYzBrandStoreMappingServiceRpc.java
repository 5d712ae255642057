// Stand-in for the centre service's Feign client (the real one is not available here).
package com.quatatec.centerstageservice.rpc;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

import com.quatatec.centerstageservice.models.po.SysYzBrandStoreMapping;
import com.quatatec.utils.responseinfo.ResponseData;

/** Which brand and store a Youzan shop (kdtId) belongs to. */
@FeignClient(name = "centerstage", contextId = "sysYzBrandStoreMappingServiceRpc", path = "/centerstage/yzBrandStoreMapping")
public interface SysYzBrandStoreMappingServiceRpc {

    /** The mapping of the shop; fails (null data) for an unknown kdtId. */
    @GetMapping("/getYzStoreInfo")
    ResponseData<SysYzBrandStoreMapping> getYzStoreInfo(@RequestParam(value = "kdtId", required = false) String kdtId);
}
