// Stand-in for the third-party routing service's Feign client (the real one is not available here).
package com.quatatec.thirdrouting.interfaces;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.thirdrouting.bo.AsynBO;
import com.quatatec.thirdrouting.bo.SyncBO;
import com.quatatec.utils.responseinfo.ResponseData;

@FeignClient(name = "thirdrouting", contextId = "thirdBusinessServiceFeign", path = "/thirdBusiness")
public interface ThirdBusinessServiceFeign {

    @PostMapping("/asyn")
    ResponseData<Object> asyn(@RequestBody AsynBO asynBO);

    @PostMapping("/sync")
    ResponseData<String> sync(@RequestBody SyncBO syncBO);
}
