/*
 * Declares spreadsheet exports for coupon entities, coupon send-failure logs and hidden-coupon
 * records. Each takes a filter object and the requesting account, and returns a string wrapped in
 * ResponseData.
 */
package com.quatatec.couponservice.service;

import com.quatatec.centerstageservice.models.po.SysAccountPo;
import com.quatatec.couponfacade.models.vo.CouponEntityVO;
import com.quatatec.couponfacade.models.vo.CouponSendFailLogVO;
import com.quatatec.couponfacade.models.vo.HideCouponRecordParam;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.utils.tokens.SysAccountPO;

import javax.mail.MessagingException;

public interface FileTaskService {
    /**
     * 描述：导出优惠券实体excel
     * @param couponEntityRequestVO
     * @param sysAccount
     * @return
     */
    ResponseData<String> exportEntityExcel(CouponEntityVO couponEntityRequestVO, SysAccountPo sysAccount) throws MessagingException;

    /**
     * Same inputs as exportEntityExcel, and it also declares javax.mail MessagingException. Both
     * entity exports take the centerstage SysAccountPo, while the failure-log and hidden-record
     * exports take the token SysAccountPO.
     */
    ResponseData<String> exportEntityExcelEs(CouponEntityVO couponEntityRequestVO, SysAccountPo sysAccountPo) throws MessagingException;

    /**
     * 优惠券发放失败日志导出
     * @param sendFailLogRequestVO
     * @param sysAccount
     * @return
     */
    ResponseData<String> exportExcelCouponFail(CouponSendFailLogVO sendFailLogRequestVO, SysAccountPO sysAccount);

    /**
     * 优惠券隐藏记录导出
     * @param hideCouponRecordParam
     * @param sysAccountPO
     * @return
     */
    ResponseData<String> getHideCouponRecordExportExcel(HideCouponRecordParam hideCouponRecordParam,SysAccountPO sysAccountPO);
}
