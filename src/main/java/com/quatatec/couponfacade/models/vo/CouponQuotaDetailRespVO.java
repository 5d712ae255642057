package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 员工配额明细结果行。只出现在 CouponQuotaDetailPOMapper 中没有调用方的查询方法的签名里，因此没有字段。
 */
@Data
public class CouponQuotaDetailRespVO {
}
