// Stand-in for the members service's Feign client of its order API (the real one is not available here).
package com.quatatec.members.facade.service.api;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.models.OrderModel;
import com.quatatec.utils.responseinfo.ResponseData;

@FeignClient(name = "members", contextId = "memberOrderApiService", path = "/memberOrderApi")
public interface MemberOrderApiService {

    /** The member who placed the order (null data if the order is unknown). */
    @PostMapping("/queryMemberInfoByOrderNo")
    ResponseData<MemberInfoModel> queryMemberInfoByOrderNo(@RequestBody OrderModel orderModel);
}
