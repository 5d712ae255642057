/*
 * Asks the check service over RPC to create a UR review and turns the reply into a Boolean.
 */
package com.quatatec.couponservice.common.utils;

import com.quatatec.centerstageservice.models.bo.UrCreateCheckBo;
import com.quatatec.centerstageservice.rpc.SysCheckServiceRpc;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.utils.responseinfo.ResponseData;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UrRequestUtil {
    private static final Logger log = LoggerFactory.getLogger(UrRequestUtil.class);
    @Autowired
    private SysCheckServiceRpc sysCheckServiceRpc;


    public Boolean postRequest(UrCreateCheckBo bo) {
        log.info("请求UR创建审核参数：{}",bo);
        Boolean isCheckStatus = false;
        try {
            ResponseData<Boolean> responseData = sysCheckServiceRpc.requestUrCreateCheck(bo);
            // Only a success code together with data true gives true. Null data fails unboxing and
            // lands in the catch, and any exception from the call is logged, so the method returns
            // false.
            if (SysResponseEnum.SUCCESS.getCode() == responseData.getCode() && responseData.getData()) {
                isCheckStatus = true;
            }
        } catch (Exception e) {
            log.info("请求UR创建审批失败：{}", ExceptionUtils.getStackTrace(e));
        }
        return isCheckStatus;
    }

}
