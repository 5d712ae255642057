/*
 * Declares a member search that turns a search filter into a ResponseData list of member views.
 */
package com.quatatec.couponservice.service;

import com.quatatec.members.facade.es.vo.MembersInfoSearchVo;
import com.quatatec.members.facade.vo.MemberInfoVo;
import com.quatatec.utils.responseinfo.ResponseData;

import java.util.List;

public interface OtherModulesService {
    /**
     * Declares checked Exception, so callers must handle or rethrow it.
     */
    ResponseData<List<MemberInfoVo>> searchMembers(MembersInfoSearchVo membersInfoSearchVo) throws Exception;
}
