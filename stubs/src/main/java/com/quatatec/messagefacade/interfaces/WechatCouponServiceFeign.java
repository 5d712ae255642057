// Stand-in for the message service's Feign client of WeChat coupon notices (the real one is not available here).
package com.quatatec.messagefacade.interfaces;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.messagefacade.models.vo.CouponMessageVO;
import com.quatatec.utils.responseinfo.ResponseData;

/**
 * Each call sends one WeChat template notice; the data is the message id.
 */
@FeignClient(name = "message", contextId = "wechatCouponServiceFeign", path = "/wechatCoupon")
public interface WechatCouponServiceFeign {

    @PostMapping("/couponReceive")
    ResponseData<String> couponReceive(@RequestBody CouponMessageVO couponMessageVO);

    @PostMapping("/couponUse")
    ResponseData<String> couponUse(@RequestBody CouponMessageVO couponMessageVO);
}
