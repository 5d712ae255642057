/*
 * Groups detail-level business types into the send-method categories used for filtering. Each
 * constant's varargs SendTypeEnum values are turned into their string codes once, when the enum is
 * initialized, and kept in an unmodifiable list. A category filter is expanded by reading
 * getDetailTypes(), so PRE_SEND yields three codes and each other category yields one.
 */
package com.quatatec.couponfacade.enums;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 发券明细页面上的发放方式分类。每个分类（Integer code）对应一组明细业务类型（SendTypeEnum 的 code），
 * 按分类筛选时把分类展开成这些业务类型。
 */
public enum CouponSendTypeEnum {

    MANUAL_SEND(1, "手动发券", SendTypeEnum.SEND_COUPON_BATCH),

    PRE_SEND(2, "预导券/员工券", SendTypeEnum.SEND_COUPON_PRE, SendTypeEnum.SEND_ALIPAY_VOUCHER, SendTypeEnum.SEND_COUPON_STAFF),

    DIFINDUSTRY_SEND(3, "异业发券", SendTypeEnum.SEND_COUPON_DIF),

    MARKETING_SEND(4, "营销发券", SendTypeEnum.SEND_COUPON_ORIENT_MARKET),

    ERP_SEND(5, "线下发券", SendTypeEnum.SEND_COUPON_FROM_ERP);

    private final Integer code;

    private final String message;

    private final List<String> detailTypes;

    CouponSendTypeEnum(Integer code, String message, SendTypeEnum... sendTypes) {
        this.code = code;
        this.message = message;
        List<String> types = new ArrayList<>();
        // The varargs order is kept: PRE_SEND gives the codes of SEND_COUPON_PRE,
        // SEND_ALIPAY_VOUCHER and SEND_COUPON_STAFF, in that order.
        Arrays.stream(sendTypes).forEach(t -> types.add(t.getCode()));
        // Wrapped so that add or remove on the shared list throws UnsupportedOperationException,
        // and no caller can change it for the others.
        this.detailTypes = Collections.unmodifiableList(types);
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * 该分类包含的明细业务类型（不可修改的列表，调用方 addAll 到自己的列表里）
     */
    public List<String> getDetailTypes() {
        return detailTypes;
    }
}
