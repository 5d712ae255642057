// Stand-in for the third-party dock service's Youzan Feign client (the real one is not available here).
package com.quatatec.thirddock.service.rpc;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

import com.quatatec.utils.responseinfo.ResponseData;

/** Pushes coupon events to the Youzan shop of a brand. */
@FeignClient(name = "thirddock", contextId = "youzanCouponServiceRpc", path = "/thirddock/youzan/coupon")
public interface YouzanCouponServiceRpc {

    /** Marks the coupon used in the brand's Youzan shop; data true when delivered, a failure when the brand has no shop. */
    @PostMapping("/couponUse")
    ResponseData<Boolean> couponUse(@RequestParam(value = "sysBrandId", required = false) Long sysBrandId,
                                    @RequestParam(value = "couponCode", required = false) String couponCode);
}
