package com.quatatec.couponservice.common.constants;

/**
 * Result codes of the coupon service. SUCCESS is 0 and FAILED is 1, the same codes the other
 * services answer with, so their ResponseData codes compare against these directly.
 */
public enum SysResponseEnum {

    SUCCESS(0, "操作成功"),
    FAILED(1, "操作失败"),

    SYSTEM_ERROR(1000, "系统异常"),
    SYSTEM_ERROR_DATA(1001, "数据格式错误"),
    SYSTEM_DATA_NOT_EMPTY(1002, "数据不能为空"),
    DATE_TRANSFER_EXCEPTION(1003, "日期转换异常"),
    OPERATE_FAILED_DATA_NOT_EXISTS(1004, "操作失败，数据不存在"),

    MEMBER_IS_EMPTY(2001, "会员不存在"),
    WECHAT_CHANNEL_NOT_EXISTS(2002, "微信渠道不存在"),

    COUPON_NOT_EXIST(3001, "优惠券不存在"),
    COUPON_CODE_NOT_NULL(3002, "券号不能为空"),
    COUPON_CODE_HAVE(3003, "券号已存在"),
    COUPON_ALREADY_DEACTIVATE(3004, "优惠券已停用"),
    COUPON_DEFINITION_TYPE_NOT_EXISTS(3005, "券定义类型不存在"),
    SEND_TYPE_NOT_EXISTS(3006, "发券类型不存在");

    private final int code;
    private final String message;

    SysResponseEnum(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
