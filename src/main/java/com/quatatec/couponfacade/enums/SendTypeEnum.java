/*
 * Defines each coupon business type as a string code with a label, so the values can be compared
 * directly with the string columns and request fields that carry them.
 */
package com.quatatec.couponfacade.enums;

/**
 * 发券业务类型，写入券实体的 send_type、批次记录的 biz_type 和发券请求的 businessType，均为字符串。
 * 预导券(110)、支付宝代金券(111)、员工券(120) 的持有人不是真实会员，核销校验时跳过会员身份校验。
 */
public enum SendTypeEnum {

    /**
     * 手动批量发券任务
     */
    SEND_COUPON_BATCH("100", "手动批量发券"),

    /**
     * 预导券（会员号为 "1"）
     */
    SEND_COUPON_PRE("110", "预导券"),

    /**
     * 支付宝代金券（会员号为 "2"）
     */
    SEND_ALIPAY_VOUCHER("111", "支付宝代金券"),

    /**
     * 员工券（会员号为员工编号）
     */
    SEND_COUPON_STAFF("120", "员工券"),

    /**
     * 异业券
     */
    SEND_COUPON_DIF("130", "异业券"),

    /**
     * 线下 ERP 发券
     */
    SEND_COUPON_FROM_ERP("140", "线下ERP发券"),

    /**
     * 定向营销发券
     */
    SEND_COUPON_ORIENT_MARKET("150", "定向营销发券");

    /**
     * Compare this with equals, not ==, because values read from a database or a request are
     * separate String objects even when the text matches.
     */
    private final String code;

    private final String message;

    SendTypeEnum(String code, String message) {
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
