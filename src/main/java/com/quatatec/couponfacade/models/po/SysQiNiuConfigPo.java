package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;

/**
 * 七牛存储配置。SysQiNiuConfigPoMapper 的记录类型；目前没有代码读写它的字段，也没有建表。
 */
@Data
public class SysQiNiuConfigPo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Long sysQiNiuConfigId;

    /**
     * 企业id
     */
    private Long sysCompanyId;

    /**
     * 存储空间名
     */
    private String bucket;

    /**
     * 访问域名
     */
    private String domain;
}
