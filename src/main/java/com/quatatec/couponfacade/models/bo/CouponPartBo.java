package com.quatatec.couponfacade.models.bo;

import lombok.Data;

/**
 * 单一优惠券分析的查询条件。只出现在 SingleCoupleAnalysisService 的方法签名里，
 * 该接口没有实现也没有调用方，因此没有字段。
 */
@Data
public class CouponPartBo {
}
