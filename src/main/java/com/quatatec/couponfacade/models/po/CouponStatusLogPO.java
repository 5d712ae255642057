package com.quatatec.couponfacade.models.po;

/**
 * 券状态变更日志。CouponStatusLogPOMapper 的记录类型；没有代码读写它的字段，因此没有字段。
 */
public class CouponStatusLogPO {
}
