// Stand-in for the members service's Feign client of its advanced member search (the real one is not available here).
package com.quatatec.members.facade.service.api;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.members.facade.es.pojo.MembersInfoSearchPojo;
import com.quatatec.members.facade.es.vo.MembersInfoSearchVo;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;

/**
 * Both searches filter the members by the condition, sort them by its orders and answer page pageNumber (from 1)
 * of pageSize; total counts every match.
 */
@FeignClient(name = "members", contextId = "membersAdvancedSearchApiService", path = "/membersAdvancedSearch")
public interface MembersAdvancedSearchApiService {

    @PostMapping("/advancedSearch")
    ResponseData<PageInfo<MembersInfoSearchPojo>> advancedSearch(@RequestBody MembersInfoSearchVo membersInfoSearchVo);

    @PostMapping("/advancedSimpleSearch")
    ResponseData<PageInfo<MemberInfoSimpleVO>> advancedSimpleSearch(@RequestBody MembersInfoSearchVo membersInfoSearchVo);
}
