// Stand-in for the members service's Feign client of its WeChat channel API (the real one is not available here).
package com.quatatec.members.facade.service.api;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.members.facade.vo.WxChannelAndMemberVo;
import com.quatatec.members.facade.vo.WxChannelInfoVo;
import com.quatatec.utils.responseinfo.ResponseData;

@FeignClient(name = "members", contextId = "wxChannelInfoApiService", path = "/wxChannelInfoApi")
public interface WxChannelInfoApiService {

    /** The member's WeChat channel and member data; null data when the member has no such channel. */
    @PostMapping("/getWxChannelInfoAndMemberInfo")
    ResponseData<WxChannelAndMemberVo> getWxChannelInfoAndMemberInfo(@RequestBody WxChannelInfoVo wxChannelInfoVo);
}
