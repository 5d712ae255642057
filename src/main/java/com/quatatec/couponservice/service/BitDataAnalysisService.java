/*
 * Declares one operation that takes a BitDataVO plus the caller's account and returns a
 * BitDataRequestVO wrapped in ResponseData.
 */
package com.quatatec.couponservice.service;

import com.quatatec.centerstageservice.models.po.SysAccountPo;
import com.quatatec.couponservice.common.datavo.BitDataRequestVO;
import com.quatatec.couponservice.common.datavo.BitDataVO;
import com.quatatec.utils.responseinfo.ResponseData;

public interface BitDataAnalysisService {

    ResponseData<BitDataRequestVO> getCouponQuotaAnalysisDetail(BitDataVO bitDataVO, SysAccountPo sysAccountPo);

}
