// Stand-in for the marketing centre's Feign client (the real one is not available here).
package com.quatatec.mktcenterservice.rpc;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.mktcenterservice.models.vo.ActivityManualVO;
import com.quatatec.utils.responseinfo.ResponseData;

/** Marketing activities. */
@FeignClient(name = "mktcenter", contextId = "activityManualServiceRpc", path = "/mktcenter/activityManual")
public interface ActivityManualServiceRpc {

    /** Succeeds when the member's brand in the company has an activity running now; fails otherwise. */
    @PostMapping("/validateActivity")
    ResponseData<Boolean> validateActivity(@RequestBody ActivityManualVO activityManualVO);
}
