/*
 * Lists manual coupon task statuses, each a fixed Integer code with a label. The codes run 20, 25,
 * 30, 40, 45 in declaration order, so ordinal() and code differ.
 */
package com.quatatec.couponfacade.enums;

/**
 * 手动发券任务（coupon_manual.task_status）的状态。code 为 Integer，调用方用 byteValue() 写入 Byte 列。
 * 发券失败重试任务只重试 25 和 45 两种状态。
 */
public enum CouponManualTaskStatusEnum {

    /**
     * 审核通过，等待发送
     */
    TASK_STATUS_CHECK_PASS(20, "审核通过"),

    /**
     * 发送失败
     */
    TASK_STATUS_SEND_FAIL(25, "发送失败"),

    /**
     * 发送中
     */
    TASK_STATUS_SENDING(30, "发送中"),

    /**
     * 发送完成
     */
    TASK_STATUS_SEND_SUCCESS(40, "发送完成"),

    /**
     * 部分发送失败
     */
    TASK_STATUS_PART_FAIL(45, "部分失败");

    /**
     * Compare this with equals on Integer values. A Byte read back from the column must be
     * converted first, since Byte.equals(Integer) is false even for the same number.
     */
    private final Integer code;

    private final String message;

    CouponManualTaskStatusEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
