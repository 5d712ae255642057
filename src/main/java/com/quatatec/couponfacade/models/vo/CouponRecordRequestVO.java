package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 卡券记录查询条件。只出现在 CouponRecordPOMapper 中没有调用方的查询方法的签名里，因此没有字段。
 */
@Data
public class CouponRecordRequestVO {
}
