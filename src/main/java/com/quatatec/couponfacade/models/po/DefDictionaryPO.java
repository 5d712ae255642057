package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;

/**
 * 字典定义。DefDictionaryPOMapper 的记录类型；目前没有代码读写它的字段，也没有建表。
 */
@Data
public class DefDictionaryPO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Long defDictionaryId;

    /**
     * 字典编码
     */
    private String dictCode;

    /**
     * 字典名称
     */
    private String dictName;
}
