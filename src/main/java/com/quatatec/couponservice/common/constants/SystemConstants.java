package com.quatatec.couponservice.common.constants;

/**
 * Codes stored in the coupon tables. Each constant is boxed in the type of the field it is
 * compared with (callers use equals), so the field types follow these.
 */
public class SystemConstants {

    private SystemConstants() {
    }

    /** Row flag valid (coupon tables' valid column). */
    public static final Boolean TABLE_VALID_EFFECTIVE = true;
    /** Row flag valid (cross-industry tables' valid column). */
    public static final Boolean VALID = true;

    /** Coupon entity status (coupon_status). */
    public static final Byte COUPON_STATUS_SYNCHROING = 10;   // 待同步：waits for the sync to the offline ERP
    public static final Byte COUPON_STATUS_SYNC_FAIL = 11;    // 同步失败
    public static final Byte COUPON_STATUS_UNUSED = 20;       // 未使用
    public static final Byte COUPON_STATUS_OVERDUE = 25;      // 已过期
    public static final Byte COUPON_STATUS_USED = 30;         // 已使用

    /** Coupon entity is_use. */
    public static final Boolean COUPON_USE_UNUSED = false;
    public static final Boolean COUPON_USE_USED = true;
    /** is_use written when a coupon is redeemed. */
    public static final Boolean COUPON_DEFINITION_STATUS_USE = true;
    /** is_lock of a newly issued coupon. */
    public static final Boolean COUPON_STATUS_CHANGE_IS_UNLOCK = false;
    /** bind_status of a newly issued coupon. */
    public static final Byte COUPON_BIND_STATUS_UNBIND = 0;

    /** Where a coupon may be used (coupon definition use_channel). */
    public static final Byte USE_CHANNEL_ONLINE = 1;       // 线上
    public static final Byte USE_CHANNEL_OFFLINE = 2;      // 线下
    public static final Byte USE_CHANNEL_ANY = 3;          // 全渠道
    public static final Byte USE_CHANNEL_EMP = 4;          // 员工
    public static final Byte USE_CHANNEL_INTEGRAL = 5;     // 积分
    public static final Byte USE_CHANNEL_FORM_OFFLINE = 6; // 线下来源，线上使用
    public static final Byte USE_CHANNEL_TMALL = 7;        // 天猫

    /** Coupon definition preferential_type. */
    public static final Byte PREFERENTIAL_TYPE_MONEY = 1;    // 代金券
    public static final Byte PREFERENTIAL_TYPE_DISCOUNT = 2; // 折扣券

    /** Coupon definition valid_type (1 is a fixed date range). */
    public static final Byte VALID_TYPE__SOMEDAY = 2; // valid for valid_day days from issue
    public static final Byte VALID_TYPE_DELAY = 3;    // starts delay_day days after issue, lasts delay_valid_day days

    /** Coupon definition activity_superposition_type: may be combined with activities. */
    public static final Byte ACTIVITY_SUPERPOSITION_TYPE_YES = 1;

    /** Offline sync attempt (is_reissue): first send or reissue. */
    public static final Integer COUPON_SEND_AGAIN_NO = 0;
    public static final Integer COUPON_SEND_AGAIN_YES = 1;
    /** Send-fail log send_status: not sent. */
    public static final Byte COUPON_SEND_NO = 0;

    /** Cross-industry coupon detail send_status. */
    public static final Byte COUPON_DIFINDUSTRY_CREATE_POOL = 0;  // 生成池
    public static final Byte COUPON_DIFINDUSTRY_SENDING = 1;      // 发送中
    public static final Byte COUPON_DIFINDUSTRY_SEND_SUCCESS = 2; // 发送成功
    public static final Byte COUPON_DIFINDUSTRY_SEND_FAILE = 3;   // 发送失败
    /** send_guide_id of pool rows that no guide holds. */
    public static final Long DEFAULT_POOL_SEND_GUIDEID = 0L;
    /** Cross-industry quantity change: hand rows to guides, or give them back to the pool. */
    public static final Byte DISTRIBUTE_COUPON_GUIDE = 1;
    public static final Byte RELEASE_COUPON_GUIDE = 2;

    /** First member search of a batch send: one row, only the total is read. */
    public static final Integer SEARCH_MEMBERS_PAGE_NUMBER = 1;
    public static final Integer SEARCH_MEMBERS_PAGE_SIZE_TEM = 1;
}
