/*
 * Lets a signed-in account read and add quantity records keyed by a manual id under
 * /couponDifindustryQuantityRecord. Both endpoints first resolve the staged account from the
 * request. The read passes that account to the service along with the id. The add checks the
 * quantity, stamps company, brand, creator, date and validity from that account onto the body, and
 * then hands the record to the service.
 */
package com.quatatec.couponservice.controller;

import com.quatatec.couponfacade.models.po.CouponDifindustryQuantityRecordPO;
import com.quatatec.couponfacade.models.vo.CouponDifindustryQuantityRecordVO;
import com.quatatec.couponservice.service.CouponDifindustryQuantityRecordService;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.utils.tokens.SysAccountPO;
import com.quatatec.utils.tokens.TokenUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/couponDifindustryQuantityRecord")
public class CouponDifindustryQuantityRecordController {
    private static final Logger log = LoggerFactory.getLogger(CouponDifindustryQuantityRecordController.class);
    @Autowired
    public CouponDifindustryQuantityRecordService couponDifindustryQuantityRecordService;
    /**
     * The id comes from a required query parameter named mnualId, and Spring rejects a request
     * without it before this method runs.
     */
    @RequestMapping(value = "selectByManualId",method = RequestMethod.GET)
    public ResponseData<CouponDifindustryQuantityRecordVO> selectByManualId(@RequestParam Long mnualId, HttpServletRequest request) {
        SysAccountPO sysAccountPo = TokenUtils.getStageUser(request);
        return couponDifindustryQuantityRecordService.selectByManualId(mnualId,sysAccountPo);
    }
    @RequestMapping(value = "addAuantityByManualId",method = RequestMethod.POST)
    public ResponseData<CouponDifindustryQuantityRecordPO> addAuantityByManualId(@RequestBody CouponDifindustryQuantityRecordPO couponDifindustryQuantityRecordPO, HttpServletRequest request){
        SysAccountPO sysAccountPo = TokenUtils.getStageUser(request);
        // The quantity is checked before any stamping, so a rejected request leaves the record
        // untouched.
        Integer quantity = couponDifindustryQuantityRecordPO.getCouponDefintionQuantity();
        /*
        * 数量为空或者小于1时不能增加
        * */
        if(quantity == null || quantity<=0){
            return new ResponseData(SysResponseEnum.FAILED.getCode(),"数量不能为空或者小于1");
        }
        // These setters overwrite whatever the client sent in the same fields, so company, source
        // brand and creator come from the token account, not the body.
        couponDifindustryQuantityRecordPO.setSysCompanyId(sysAccountPo.getSysCompanyId());
        couponDifindustryQuantityRecordPO.setSourceBrandId(sysAccountPo.getBrandId());
        // The timestamp is the server clock at handling time, and setValid(true) marks each new
        // record valid whatever the body said.
        couponDifindustryQuantityRecordPO.setCreateDate(new Date());
        couponDifindustryQuantityRecordPO.setCreateUserId(sysAccountPo.getSysAccountId());
        couponDifindustryQuantityRecordPO.setCreateUserName(sysAccountPo.getName());
        couponDifindustryQuantityRecordPO.setValid(true);
        return couponDifindustryQuantityRecordService.addAuantityByManualId(couponDifindustryQuantityRecordPO);
    }
}
