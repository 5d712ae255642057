/*
 * Declares coupon redemption for standard-interface integrations through two couponUse overloads,
 * told apart by request type. The standard request returns ResponseData<String>, and the
 * customized voucher request returns nothing.
 */
package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.vo.VoucherVerificationVo;
import com.quatatec.couponfacade.models.vo.standard.StandardCouponUseRequestVo;
import com.quatatec.utils.responseinfo.ResponseData;

import io.swagger.annotations.ApiOperation;

public interface StandardCouponService {
    /**
     * 描述： 标准接口对接优惠券核销
     *
     * @param standardCouponUseRequestVo
     * @return com.quatatec.utils.responseinfo.ResponseData<java.lang.String>
     */
    @ApiOperation(value = "优惠券核销", notes = "优惠券核销", tags = {"标准例接口"},
            httpMethod = "POST")
    ResponseData<String> couponUse(StandardCouponUseRequestVo standardCouponUseRequestVo);

    /**
     * 描述： 标准接口对接优惠券核销(有赞定制化)
     *
     * @param voucherVerificationVo
     */
    @ApiOperation(value = "优惠券核销(有赞定制化)", notes = "优惠券核销(有赞定制化)", tags = {"有赞定制化"},
            httpMethod = "POST")
    void couponUse(VoucherVerificationVo voucherVerificationVo);
}
