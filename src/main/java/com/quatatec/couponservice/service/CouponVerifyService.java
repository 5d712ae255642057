/*
 * Declares coupon checking for orders: one call verifies a coupon order against its rules, the
 * other returns a page of coupons a member can use for an order.
 */
package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.bo.CouponEntityAvailResponseBO;
import com.quatatec.couponfacade.models.bo.CouponOrderAvailableBO;
import com.quatatec.couponfacade.models.po.CouponOrderEntityPO;
import com.quatatec.couponfacade.models.vo.CouponOrderEntityVO;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;

public interface CouponVerifyService {
    /**
     * Unlike the listing method, this one declares a checked Exception, so callers must handle or
     * rethrow it.
     */
    ResponseData<CouponOrderEntityVO> verifyCouponRules(CouponOrderEntityPO po) throws Exception;

    /**
     *功能描述 优惠券推荐/验证
     * @Param: couponOrderAvailableBO
     */
    ResponseData<PageInfo<CouponEntityAvailResponseBO>> mbrAvailableCouponList(CouponOrderAvailableBO couponOrderAvailableBO);
}
