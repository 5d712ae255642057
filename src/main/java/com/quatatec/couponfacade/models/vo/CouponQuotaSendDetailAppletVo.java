package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 小程序端的配额发券明细。只出现在 CouponQuotaSendDetailPOMapper 中没有调用方的查询方法的签名里，因此没有字段。
 */
@Data
public class CouponQuotaSendDetailAppletVo {
}
