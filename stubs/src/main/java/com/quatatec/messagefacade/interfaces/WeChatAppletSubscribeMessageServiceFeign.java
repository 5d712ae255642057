// Stand-in for the message service's Feign client of mini-program subscribe messages (the real one is not available here).
package com.quatatec.messagefacade.interfaces;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.messagefacade.models.vo.SubscribeMessageVO;
import com.quatatec.messagefacade.models.vo.subscribe.CouponExpireMessageVO;
import com.quatatec.messagefacade.models.vo.subscribe.CouponReceiveMessageVO;
import com.quatatec.messagefacade.models.vo.subscribe.CouponUseMessageVO;
import com.quatatec.utils.responseinfo.ResponseData;

/**
 * Each call sends one subscribe message; the data is the message id.
 */
@FeignClient(name = "message", contextId = "weChatAppletSubscribeMessageServiceFeign", path = "/appletSubscribeMessage")
public interface WeChatAppletSubscribeMessageServiceFeign {

    @PostMapping("/couponReceive")
    ResponseData<String> couponReceive(@RequestBody SubscribeMessageVO<CouponReceiveMessageVO> subscribeMessageVO);

    @PostMapping("/couponUse")
    ResponseData<String> couponUse(@RequestBody SubscribeMessageVO<CouponUseMessageVO> subscribeMessageVO);

    @PostMapping("/couponExpire")
    ResponseData<String> couponExpire(@RequestBody SubscribeMessageVO<CouponExpireMessageVO> subscribeMessageVO);
}
