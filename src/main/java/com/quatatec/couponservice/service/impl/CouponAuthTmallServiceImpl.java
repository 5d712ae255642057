/*
 * Looks up a member's Taobao name after a marketing-side validation passes. Each of the two
 * methods first runs its own validation RPC and hands back that response unchanged when its code
 * is not SUCCESS. Otherwise it queries the member Taobao service by company, brand and member code
 * and wraps the returned name in a new ResponseData. The name is null when the query returns
 * nothing or no data.
 */
package com.quatatec.couponservice.service.impl;

import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.service.CouponAuthTmallService;
import com.quatatec.members.facade.service.taobao.MemberTaoBaoQueryApiService;
import com.quatatec.members.facade.vo.taobao.MemberTaoBaoQueryResponseVo;
import com.quatatec.mktcenterservice.models.vo.ActivityManualVO;
import com.quatatec.mktcenterservice.models.vo.CouponRecordVO;
import com.quatatec.mktcenterservice.rpc.ActivityManualServiceRpc;
import com.quatatec.mktcenterservice.rpc.TaskServiceForWXRpc;
import com.quatatec.utils.responseinfo.ResponseData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CouponAuthTmallServiceImpl implements CouponAuthTmallService {

    private static final Logger log = LoggerFactory.getLogger(CouponAuthTmallServiceImpl.class);

    @Autowired
    private ActivityManualServiceRpc activityManualServiceRpc;
    @Autowired
    private MemberTaoBaoQueryApiService memberTaoBaoQueryApiService;
    @Autowired
    private TaskServiceForWXRpc taskServiceForWxRpc;

    @Override
    public ResponseData<String> getTaobaoName(ActivityManualVO vo) {
        log.info("enter CouponAuthTmallServiceImpl getTaobaoName method!");
        ResponseData<String> stringResponseData = new ResponseData<>();
        ResponseData responseData = activityManualServiceRpc.validateActivity(vo);
        // On failure the raw validation response is returned, so the caller sees its code and
        // message, and its data is whatever that RPC put there rather than a String.
        if (responseData.getCode()!=SysResponseEnum.SUCCESS.getCode()){
            return responseData;
        }

        // Stays null unless the Taobao query returns both a response and data. The caller then
        // gets a new ResponseData whose only set field is this value.
        String taobaoName=null;
        ResponseData<MemberTaoBaoQueryResponseVo> memberTaoBaoQueryResponseVoResponseData =
                memberTaoBaoQueryApiService.taobaoQuery(vo.getSysCompanyId(),
                        vo.getMemberInfoModel().getBrandId(),
                        vo.getMemberInfoModel().getMemberCode());

        if (memberTaoBaoQueryResponseVoResponseData!=null && memberTaoBaoQueryResponseVoResponseData.getData()!=null){
            taobaoName=memberTaoBaoQueryResponseVoResponseData.getData().getTaobaoName();
        }
        stringResponseData.setData(taobaoName);
        return stringResponseData;
    }

    @Override
    public ResponseData<String> getTmallNick(CouponRecordVO vo) {
        log.info("enter CouponAuthTmallServiceImpl getTmallNick method!");
        ResponseData<String> stringResponseData = new ResponseData<>();
        ResponseData responseData = taskServiceForWxRpc.validateConvernCoupon(vo);
        // A failed conversion check returns the validation response itself, and the Taobao query
        // is not made.
        if (responseData.getCode()!=SysResponseEnum.SUCCESS.getCode()){
            return responseData;
        }

        String taobaoName=null;
        ResponseData<MemberTaoBaoQueryResponseVo> memberTaoBaoQueryResponseVoResponseData =
                memberTaoBaoQueryApiService.taobaoQuery(vo.getSysCompanyId(),
                        vo.getBrandId(),
                        vo.getMemberCode());

        if (memberTaoBaoQueryResponseVoResponseData!=null && memberTaoBaoQueryResponseVoResponseData.getData()!=null){
           taobaoName=memberTaoBaoQueryResponseVoResponseData.getData().getTaobaoName();
        }
        // The value returned is the same taobaoName field used by getTaobaoName; this method does
        // not read any separate nick field.
        stringResponseData.setData(taobaoName);
        return stringResponseData;
    }
}
