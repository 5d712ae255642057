package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 隐藏券记录导出条件。只出现在 FileTaskService 的方法签名里，该接口没有实现也没有调用方，因此没有字段。
 */
@Data
public class HideCouponRecordParam {
}
