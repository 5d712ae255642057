package com.quatatec.couponfacade.models.po;

/**
 * 字典定义。DefDictionaryPOMapper 的记录类型；没有代码读写它的字段，因此没有字段。
 */
public class DefDictionaryPO {
}
