/*
 * Pairs each manual-task send mode with a string code and a display message, both fixed at
 * construction and exposed read-only.
 */
package com.quatatec.couponfacade.enums;

/**
 * 手动发券任务的发送方式。code 是字符串，调用方把请求里的 sendType 转成字符串后比较。
 */
public enum CouponEnum {

    /**
     * 立即发送
     */
    COUPON_MANUAL_SEND_TYPE_NOW("1", "立即发送"),

    /**
     * 定时发送（到点由任务触发）
     */
    COUPON_MANUAL_SEND_TYPE_SOMEDAY("2", "定时发送");

    /**
     * Compare this with equals on text, because the Integer 1 never equals the code "1".
     */
    private final String code;

    private final String message;

    CouponEnum(String code, String message) {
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
