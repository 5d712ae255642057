/*
 * Carries the outcome of returning a verified voucher. Separate flags tell a business failure, a
 * system error and an idempotent repeat apart.
 */
package com.quatatec.couponfacade.models.bo;

import lombok.Data;

/**
 * 有赞：退还凭证（核销冲正）结果。
 */
@Data
public class RefundVoucherDto {

    private String orderNo;

    private String orderSource;

    /**
     * 是否系统错误
     */
    private Boolean isSystemError;

    private Boolean success;

    private Boolean idempotentSuccess;

    private String errorMsg;
}
