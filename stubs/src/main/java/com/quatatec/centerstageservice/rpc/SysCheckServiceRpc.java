// Stand-in for the centre service's Feign client (the real one is not available here).
package com.quatatec.centerstageservice.rpc;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.centerstageservice.models.bo.UrCreateCheckBo;
import com.quatatec.utils.responseinfo.ResponseData;

/** Approvals of the centre service. */
@FeignClient(name = "centerstage", contextId = "sysCheckServiceRpc", path = "/centerstage/sysCheck")
public interface SysCheckServiceRpc {

    /** Asks whether a UR may be created for the brand; data true when approved. */
    @PostMapping("/requestUrCreateCheck")
    ResponseData<Boolean> requestUrCreateCheck(@RequestBody UrCreateCheckBo urCreateCheckBo);
}
