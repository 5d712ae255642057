/*
 * Exposes one POST endpoint, /standardCouponRpc/couponUse, that logs the standard coupon use
 * request as JSON and passes it unchanged to StandardCouponService. The service's ResponseData is
 * returned as is, with no local error handling, so any exception from the service propagates to
 * the caller.
 */
package com.quatatec.couponservice.controller.rpc;

import com.alibaba.fastjson.JSON;
import com.quatatec.couponfacade.models.vo.standard.StandardCouponUseRequestVo;
import com.quatatec.couponservice.service.StandardCouponService;
import com.quatatec.utils.responseinfo.ResponseData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/standardCouponRpc")
public class StandCouponController {

    private static final Logger log = LoggerFactory.getLogger(StandCouponController.class);

    @Autowired
    private StandardCouponService standardCouponService;

    @RequestMapping(value = "/couponUse", method = RequestMethod.POST)
    ResponseData<String> couponUse(@RequestBody StandardCouponUseRequestVo standardCouponUseRequestVo) {
        // The whole request is serialized for the log before delegation, so the logged params show
        // exactly what the service received.
        log.info("enterStandCouponController couponUse params:{} ", JSON.toJSONString(standardCouponUseRequestVo));
        return standardCouponService.couponUse(standardCouponUseRequestVo);
    }
}
