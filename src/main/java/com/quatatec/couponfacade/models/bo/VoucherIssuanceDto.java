package com.quatatec.couponfacade.models.bo;

import lombok.Data;

/**
 * 有赞：凭证发放结果。
 */
@Data
public class VoucherIssuanceDto {

    /**
     * 券实体 id
     */
    private Long id;

    /**
     * 发放是否成功
     */
    private Boolean success;

    /**
     * 面值（分）
     */
    private Long value;

    /**
     * 是否幂等成功
     */
    private Boolean idempotentSuccess;

    /**
     * 核销码（券号）
     */
    private String verifyCode;
}
