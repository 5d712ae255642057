// Stand-in for the WeCom service's Feign client (the real one is not available here).
package com.quatatec.wechatenterprise.service.rpc;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.wechatenterprise.service.entity.vo.EsMbrFriendsResponseVO;
import com.quatatec.wechatenterprise.service.entity.vo.EsMbrFriendsVO;

/** WeCom friends (external contacts) of the guides. */
@FeignClient(name = "wechatenterprise", contextId = "esMbrFriendsApiService", path = "/wechatenterprise/esMbrFriends")
public interface EsMbrFriendsApiService {

    /** The friend record of the external contact in the company and brand; fails when there is none. */
    @PostMapping("/getWxQyFriendsModel")
    ResponseData<EsMbrFriendsResponseVO> getWxQyFriendsModel(@RequestBody EsMbrFriendsVO esMbrFriendsVO);
}
