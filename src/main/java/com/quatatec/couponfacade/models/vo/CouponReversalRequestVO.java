/*
 * Holds the brand and coupon codes of one reversal. sysCompanyId is boxed, so it is null until
 * set.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 线下核销冲正消息。企业由消息里的 companyCode 解析后写入 sysCompanyId。
 */
@Data
public class CouponReversalRequestVO {

    private String brandCode;

    private String couponCode;

    private Long sysCompanyId;
}
