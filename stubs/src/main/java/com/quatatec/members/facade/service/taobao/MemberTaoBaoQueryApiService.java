// Stand-in for the members service's Feign client of its Taobao binding API (the real one is not available here).
package com.quatatec.members.facade.service.taobao;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

import com.quatatec.members.facade.vo.taobao.MemberTaoBaoQueryResponseVo;
import com.quatatec.utils.responseinfo.ResponseData;

@FeignClient(name = "members", contextId = "memberTaoBaoQueryApiService", path = "/memberTaoBao")
public interface MemberTaoBaoQueryApiService {

    /** The member's Taobao name; null data when the member has none. */
    @GetMapping("/taobaoQuery")
    ResponseData<MemberTaoBaoQueryResponseVo> taobaoQuery(@RequestParam(value = "sysCompanyId", required = false) Long sysCompanyId,
                                                          @RequestParam(value = "brandId", required = false) Long brandId,
                                                          @RequestParam("memberCode") String memberCode);
}
