// Stand-in for the centre service's Feign client (the real one is not available here).
package com.quatatec.centerstageservice.rpc;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

import com.quatatec.centerstageservice.models.po.SysOnlineOrgPo;
import com.quatatec.centerstageservice.models.vo.GetOnlineOrgStoresRequestVo;
import com.quatatec.centerstageservice.models.vo.OnlineOrgStoreInfoRequestVo;
import com.quatatec.centerstageservice.models.vo.OnlineOrgStoreInfoResponseVo;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;

/** Online organisations (a tree) and the stores under them. An organisation covers the stores of its sub-organisations. */
@FeignClient(name = "centerstage", contextId = "sysOnlineOrgServcieRpc", path = "/centerstage/onlineOrg")
public interface SysOnlineOrgServcieRpc {

    /** The stores under any of onlineOrgCodes, in the company and brand. */
    @PostMapping("/getStoresByOnlineOrgCodes")
    ResponseData<List<OnlineOrgStoreInfoResponseVo>> getStoresByOnlineOrgCodes(@RequestBody GetOnlineOrgStoresRequestVo requestVo);

    /** The online organisation a store (by offline code) belongs to; fails when the store is unknown. */
    @GetMapping("/getOnlineOrgByOfflineStoreCode")
    ResponseData<SysOnlineOrgPo> getOnlineOrgByOfflineStoreCode(@RequestParam(value = "sysCompanyId", required = false) Long sysCompanyId,
                                                                @RequestParam(value = "storeCode", required = false) String storeCode);

    /** One page of the stores under the comma-separated onlineOrgCode. */
    @PostMapping("/getStoreListByOnlineOrgCodes")
    ResponseData<PageInfo<OnlineOrgStoreInfoResponseVo>> getStoreListByOnlineOrgCodes(@RequestBody OnlineOrgStoreInfoRequestVo requestVo);

    /** The offline (ERP) organisation codes of the comma-separated online organisation codes. */
    @GetMapping("/queryOfflineOrgCodes")
    ResponseData<List<String>> queryOfflineOrgCodes(@RequestParam(value = "sysCompanyId", required = false) Long sysCompanyId,
                                                    @RequestParam(value = "onlineOrgCodes", required = false) String onlineOrgCodes);
}
