/*
 * Exposes two POST endpoints under /couponVerify, and both hand their request body to
 * CouponVerifyService. verifyCouponRules checks a coupon order entity against coupon rules and
 * turns any exception into a FAILED response. mbrAvailableCouponList returns a paged list of a
 * member's usable coupons, filling default paging first and letting exceptions propagate.
 */
package com.quatatec.couponservice.controller.rpc;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.bo.CouponEntityAvailResponseBO;
import com.quatatec.couponfacade.models.bo.CouponOrderAvailableBO;
import com.quatatec.couponfacade.models.po.CouponOrderEntityPO;
import com.quatatec.couponfacade.models.vo.CouponOrderEntityVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.service.CouponVerifyService;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/couponVerify")
public class CouponVerifyController {
    private static final Logger logger = LoggerFactory.getLogger(CouponVerifyController.class);

    @Autowired
    private CouponVerifyService couponVerifyService;

    @ApiOperation(value = "根据所传传条件判断券是否可用", notes = "根据所传传条件判断券是否可用", tags = {"券定义接口"}, httpMethod = "POST")
    @RequestMapping(value = "verifyCouponRules", method = RequestMethod.POST)
    ResponseData<CouponOrderEntityVO> verifyCouponRules(@RequestBody CouponOrderEntityPO couponOrderEntity) {
        // This empty response is what the caller gets, with only FAILED code and message set, when
        // the service throws, because the assignment in the try never completes.
        ResponseData<CouponOrderEntityVO> result = new ResponseData<>();
        try {
            result = couponVerifyService.verifyCouponRules(couponOrderEntity);
        } catch (Exception e) {
            logger.error("verifyCouponRules Exception ! exception:{}", JSONObject.toJSONString(e));
            result.setCode(SysResponseEnum.FAILED.getCode());
            result.setMessage(SysResponseEnum.FAILED.getMessage());
        }
        return result;
    }

    /**
     * @param bo 会员可用优惠券查询条件
     * @return PageInfo<CouponEntityAvailResponseBO>
     */
    @ApiOperation(value = "根据所传传条件返回券列表", notes = "根据所传传条件返回券列表", tags = {"券定义接口"}, httpMethod = "POST")
    @RequestMapping(value = "mbrAvailableCouponList", method = RequestMethod.POST)
    ResponseData<PageInfo<CouponEntityAvailResponseBO>> mbrAvailableCouponList(@RequestBody CouponOrderAvailableBO bo) {
        logger.info("CouponVerifyController mbrAvailableCouponList param:{}", JSONObject.toJSONString(bo));
        // If either value is missing, both are reset. For example pageNo=3 with pageSize=null
        // becomes page 1 with size 10, so the caller's page number is dropped.
        if (bo.getPageNo() == null || bo.getPageSize() == null) {
            bo.setPageNo(1);
            bo.setPageSize(10);
        }
        return couponVerifyService.mbrAvailableCouponList(bo);
    }
}
