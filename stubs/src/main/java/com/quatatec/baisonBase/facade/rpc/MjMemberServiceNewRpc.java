// Stand-in for the ERP-bridge service's Feign client to the external member system (the real one is not available here).
package com.quatatec.baisonBase.facade.rpc;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.baisonBase.facade.models.BaisonResult;
import com.quatatec.baisonBase.facade.models.mj.MjCouponUseRequestVo;

/** The external member system's coupon calls. */
@FeignClient(name = "baison", contextId = "mjMemberServiceNewRpc", path = "/baison/mj/member")
public interface MjMemberServiceNewRpc {

    /** Syncs a coupon use; tData true when accepted, false (code 1) when card number or coupon code is missing. */
    @PostMapping("/couponUse")
    BaisonResult<Boolean> couponUse(@RequestBody MjCouponUseRequestVo mjCouponUseRequestVo);
}
