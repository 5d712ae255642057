/*
 * Pairs the single-send request vo with the coupon code produced for it.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 单张发券消息：发券请求加上已生成的券号。
 */
@Data
public class SendCouponAsyncRequestBOMQ {

    private SendCouponSimpleRequestVO vo;

    /**
     * 券号
     */
    private String coupon;
}
