package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 有赞：凭证核销 / 退还请求。
 */
@Data
public class VoucherVerificationVo {

    /**
     * 券实体 id
     */
    private Long id;

    /**
     * 有赞店铺 id
     */
    private Long kdtId;

    private String orderNo;

    private String orderSource;

    /**
     * 买家有赞 openId（退还时用于找会员）
     */
    private String yzOpenId;
}
