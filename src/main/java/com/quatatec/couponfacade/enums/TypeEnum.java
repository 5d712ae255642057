/*
 * Names the three outcomes of checking a coupon, each a string code with a label.
 */
package com.quatatec.couponfacade.enums;

/**
 * 优惠券校验结果类型（CouponOrderEntityVO.type / CouponEntityAvailResponseBO.availableType）。
 * 查询会员可用券时 availableType 传 "1" 只看可用、"2" 只看不可用、空或 "3" 看全部。
 */
public enum TypeEnum {

    /**
     * 券不存在
     */
    COUPON_NOT_EXISTS("0", "优惠券不存在"),

    /**
     * 可用
     */
    COUPON_ABLE_TO_USE_YES("1", "可用券"),

    /**
     * 不可用
     */
    COUPON_ABLE_TO_USE_NO("2", "不可用券");

    /**
     * The filter codes "1" and "2" match constants here, but "3" (all) has no constant, so callers
     * handle it and empty input separately.
     */
    private final String code;

    private final String message;

    TypeEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
