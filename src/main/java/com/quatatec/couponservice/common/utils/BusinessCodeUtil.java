package com.quatatec.couponservice.common.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates coupon codes and batch codes. All of them come from one serial: the current time in
 * milliseconds times 1000 plus a counter, kept strictly increasing, so no two calls in this process
 * get the same value.
 */
public class BusinessCodeUtil {

    /** Prefix of a placeholder code, stored when a code-type definition has no imported code left. */
    public static final String FALSE_CODE_PREFIX = "false::";

    private static final AtomicLong LAST_SERIAL = new AtomicLong();

    private BusinessCodeUtil() {
    }

    private static long nextSerial() {
        long now = System.currentTimeMillis() * 1000;
        return LAST_SERIAL.updateAndGet(last -> Math.max(last + 1, now));
    }

    /**
     * A new coupon code of the company: its id followed by the serial, digits only (the code is
     * printed as a barcode). The ERP definition code does not go into it.
     */
    public static String getCouponCodeForSysCompany(Long sysCompanyId, String erpCouponDefinitionCode) {
        return (sysCompanyId == null ? "" : String.valueOf(sysCompanyId)) + nextSerial();
    }

    /** A placeholder code beginning "false::", for a coupon whose real code could not be drawn. */
    public static String getCouponCodeFalseCode() {
        return FALSE_CODE_PREFIX + nextSerial();
    }

    /** A new batch (detail) code. */
    public static Long getCouponBatchSendCodelong() {
        return nextSerial();
    }
}
