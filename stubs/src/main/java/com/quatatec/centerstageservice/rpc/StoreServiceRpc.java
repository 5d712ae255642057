// Stand-in for the centre service's Feign client (the real one is not available here).
package com.quatatec.centerstageservice.rpc;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

import com.quatatec.centerstageservice.models.po.SysStorePo;
import com.quatatec.utils.responseinfo.ResponseData;

/** Stores of the companies, each with an offline (ERP) code and an online code. */
@FeignClient(name = "centerstage", contextId = "storeServiceRpc", path = "/centerstage/store")
public interface StoreServiceRpc {

    /** The store whose offline code is storeCode in the company; fails when unknown. */
    @GetMapping("/getStoreInfoByCodeAndSysCompanyId")
    ResponseData<SysStorePo> getStoreInfoByCodeAndSysCompanyId(@RequestParam(value = "storeCode", required = false) String storeCode,
                                                               @RequestParam(value = "sysCompanyId", required = false) Long sysCompanyId);

    /** Same lookup by offline store code; fails when unknown. */
    @GetMapping("/getStoreByOfflineCode")
    ResponseData<SysStorePo> getStoreByOfflineCode(@RequestParam(value = "storeOfflineCode", required = false) String storeOfflineCode,
                                                   @RequestParam(value = "sysCompanyId", required = false) Long sysCompanyId);

    /** The stores of the company whose online code is in the list. */
    @GetMapping("/getStoreListByOnlineCode")
    ResponseData<List<SysStorePo>> getStoreListByOnlineCode(@RequestParam(value = "storeOnlineCodes", required = false) List<String> storeOnlineCodes,
                                                            @RequestParam(value = "sysCompanyId", required = false) Long sysCompanyId);

    /** The stores of the comma-separated ids, e.g. "3,7". */
    @GetMapping("/getIdStoreListsNew")
    ResponseData<List<SysStorePo>> getIdStoreListsNew(@RequestParam(value = "sysStoreIds", required = false) String sysStoreIds);
}
