package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 有赞：凭证发放请求。
 */
@Data
public class VoucherIssuanceVo {

    /**
     * 领券手机号，对应缓存中待发放的券
     */
    private String phone;
}
