/*
 * Holds the business key string for the Alipay voucher business type.
 */
package com.quatatec.couponservice.common.constants;

public class CouponBusinessConstants {

    public static final String BUSINESS_ALIPAY_VOUCHER = "alipay_voucher";

}
