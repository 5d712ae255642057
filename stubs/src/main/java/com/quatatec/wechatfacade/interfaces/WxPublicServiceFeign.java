// Stand-in for the WeChat service's Feign client of public accounts (the real one is not available here).
package com.quatatec.wechatfacade.interfaces;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.wechatfacade.models.po.WxPublicPO;

@FeignClient(name = "wechat", contextId = "wxPublicServiceFeign", path = "/wxPublic")
public interface WxPublicServiceFeign {

    /** The brand's public account; null data when the brand has none. */
    @GetMapping("/getWxPublicBySysBrandId")
    ResponseData<WxPublicPO> getWxPublicBySysBrandId(@RequestParam("sysBrandId") Long sysBrandId);
}
