// Stand-in for the marketing centre's Feign client for WeChat tasks (the real one is not available here).
package com.quatatec.mktcenterservice.rpc;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.mktcenterservice.models.vo.CouponRecordVO;
import com.quatatec.utils.responseinfo.ResponseData;

/** Coupon tasks of the marketing centre. */
@FeignClient(name = "mktcenter", contextId = "taskServiceForWXRpc", path = "/mktcenter/taskForWx")
public interface TaskServiceForWXRpc {

    /** Succeeds when the record's brand in the company has an activity running now and a member code is given. */
    @PostMapping("/validateConvernCoupon")
    ResponseData<Boolean> validateConvernCoupon(@RequestBody CouponRecordVO couponRecordVO);
}
