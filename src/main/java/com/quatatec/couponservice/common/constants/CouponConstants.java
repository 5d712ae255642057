/*
 * Shared coupon constants: enabled and disabled flags for coupon definitions, organization-scope
 * codes, a task-id prefix, a type string for adding merchant coupons, a default member code and a
 * background image file name.
 */
package com.quatatec.couponservice.common.constants;

public class CouponConstants {

	public static final Boolean COUPON_DEFINITION_STATUS_ENABLE = true;

	public static final Boolean COUPON_DEFINITION_STATUS_DISABLED = false;

	public static final String OBSOLETE_SEND_COUPON_TASK_TITLE = "OBSOLETE_SEND_COUPON_TASK_ID_";

	/**
	 * 1 means all organizations and 2 means only part of them.
	 */
	public static final Integer ALL_ORG = 1;

	public static final Integer PART_ORG=2;
	// 新增微端 商家券 type
	public static final String WM_ADD_MERCHANT_COUPON = "ec/coupon/addMerchantCoupon";


	public static final String ALIPAY_VOUCHER_DEFAULT_MEMBER_CODE = "2";

	public static final String MINI_PROGRAM_COUPON_BACKGROUND = "mini_program_coupon_background.jpg";
}
