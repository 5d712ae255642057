package com.quatatec.couponfacade.models.po;

/**
 * 券实体的扩展属性。CouponEntityExtendPropertyMapper 的记录类型；没有代码读写它的字段，因此没有字段。
 */
public class CouponEntityExtendProperty {
}
