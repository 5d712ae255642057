// Stand-in for the centre service's Feign client (the real one is not available here).
package com.quatatec.centerstageservice.rpc;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

import com.quatatec.utils.responseinfo.ResponseData;

/**
 * Selections kept by the centre service: a key made by /staff/select/add (see the service's own CenterStageStaffRpc)
 * stands for the ids selected (staff or stores).
 */
@FeignClient(name = "centerstage", contextId = "sysCacheServiceRpc", path = "/centerstage")
public interface SysCacheServiceRpc {

    /** The ids the key holds; fails for an unknown key. */
    @GetMapping("/sysCache/selectedIds/{key}")
    ResponseData<List<Long>> getSelectEdIdList(@PathVariable("key") String key);
}
