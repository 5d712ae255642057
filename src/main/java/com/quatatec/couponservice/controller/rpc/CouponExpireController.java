/*
 * Exposes two HTTP endpoints under /couponExpireRpc, each delegating to CouponEntityService. The
 * POST endpoint validates its JSON body, prints trace ids, and answers with a failure response
 * when binding fails. The GET endpoint forwards optional company and brand ids unchanged.
 */
package com.quatatec.couponservice.controller.rpc;

import brave.Tracing;

import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.service.CouponEntityService;
import com.quatatec.members.facade.es.pojo.MembersInfoSearchPojo;
import com.quatatec.members.facade.vo.MemberCouponExpireRequestVo;
import com.quatatec.messagebase.model.po.MsgCoupontimePO;
import com.quatatec.utils.responseinfo.ResponseData;
import com.github.pagehelper.PageInfo;

import javax.validation.Valid;

import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/couponExpireRpc")
public class CouponExpireController {

    @Autowired
    private CouponEntityService couponEntityService;

    @Autowired
    private Tracing tracing;

    @RequestMapping(value = "/selectCouponExpireMember", method = RequestMethod.POST)
    public ResponseData<PageInfo<MembersInfoSearchPojo>> selectCouponExpireMember(@RequestBody @Valid MemberCouponExpireRequestVo memberCouponExpireRequestVo, BindingResult bindingResult) {
        // Prints the Brave trace id of the current trace context to standard output.
        System.out.println(tracing.currentTraceContext().get().traceIdString());
        //mdc, 日志标识，用于链路追踪。会将相同标识的日志串联起来
        String traceId = MDC.getCopyOfContextMap().get("traceId");
        System.out.println(traceId);
        // Because BindingResult directly follows the @Valid parameter, Spring puts validation
        // errors here rather than rejecting the request before the method runs.
        if (bindingResult.hasErrors()) {
            // Reports only the first field error's default message, paired with the FAILED code,
            // and skips the service call.
            return new ResponseData(SysResponseEnum.FAILED.getCode(), bindingResult.getFieldError().getDefaultMessage());
        }
        return couponEntityService.selectCouponExpireMember(memberCouponExpireRequestVo);
    }

    @RequestMapping(value = "/selectDefaultExpireDay", method = RequestMethod.GET)
    public ResponseData<MsgCoupontimePO> selectDefaultExpireDay(@RequestParam(value = "sysCompanyId",required = false) Long sysCompanyId,
                                                                @RequestParam(value = "sysBrandId",required = false) Long sysBrandId){
        // Either id may be null because both parameters are optional, and the service receives
        // them as they are.
        return couponEntityService.selectDefaultExpireDay(sysCompanyId,sysBrandId);
    }

}
