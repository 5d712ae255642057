package com.quatatec.couponfacade.models.po;

/**
 * 七牛存储配置。SysQiNiuConfigPoMapper 的记录类型；没有代码读写它的字段，因此没有字段。
 */
public class SysQiNiuConfigPo {
}
