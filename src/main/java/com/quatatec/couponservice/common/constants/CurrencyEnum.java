/*
 * Holds one currency today; each constant pairs a three-letter code with a display name.
 */
package com.quatatec.couponservice.common.constants;

/**
 * Currencies of coupon amounts, by ISO 4217 code.
 */
public enum CurrencyEnum {

    /**
     * A new currency needs a new constant with its code and name.
     */
    CNY("CNY", "人民币");

    private final String code;
    private final String name;

    CurrencyEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
