package com.quatatec.couponfacade.models.po;

/**
 * 券与线下会员的绑定记录。CouponOfflineBindPOMapper 的记录类型；没有代码读写它的字段，因此没有字段。
 */
public class CouponOfflineBindPO {
}
