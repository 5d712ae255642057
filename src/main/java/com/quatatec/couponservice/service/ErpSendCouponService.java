/*
 * Declares a single entry point that consumes one ERP send-coupon request and returns nothing.
 */
package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.vo.ErpSendCouponRequestVO;

public interface ErpSendCouponService {
    void execute(ErpSendCouponRequestVO requestvo);
}
