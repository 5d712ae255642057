// Stand-in for the WeChat service's Feign client of mini programs (the real one is not available here).
package com.quatatec.wechatfacade.interfaces;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.wechatfacade.models.po.WxPublicPO;

@FeignClient(name = "wechat", contextId = "wxMiniprgmServiceFeign", path = "/wxMiniprgm")
public interface WxMiniprgmServiceFeign {

    /** The mini programs of the given brands. */
    @PostMapping("/getPersionAppByBrandList")
    ResponseData<List<WxPublicPO>> getPersionAppByBrandList(@RequestBody List<Long> sysBrandIdList);
}
