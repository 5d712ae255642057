/*
 * Holds one dictionary entry of t_sys_code_value as a Lombok @Data bean: a code and name inside a
 * named group, with a sort order and a valid flag.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;

/**
 * 数据字典（编码值）。表 t_sys_code_value。
 */
@Data
public class SysCodeValuePO implements Serializable {
    /**
     * Fixed at 1L, independent of the field list.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Integer sysCodeValueId;

    /**
     * 字典分组
     */
    private String groupValue;

    /**
     * 分组名称
     */
    private String groupName;

    /**
     * 字典编码
     */
    private String codeValue;

    /**
     * 字典名称
     */
    private String codeName;

    /**
     * 排序
     */
    private Integer sort;

    /**
     * 是否有效
     */
    private Boolean valid;
}
