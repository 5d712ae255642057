/*
 * Carries the result of verifying a voucher, keyed by order number and order source.
 */
package com.quatatec.couponfacade.models.bo;

import lombok.Data;

/**
 * 有赞：凭证核销结果。
 */
@Data
public class VoucherVerificationDto {

    private String orderNo;

    private String orderSource;

    private Boolean idempotentSuccess;

    private Boolean verifySuccess;
}
