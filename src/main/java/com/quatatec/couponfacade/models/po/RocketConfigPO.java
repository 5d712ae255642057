package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;

/**
 * RocketMQ 配置。RocketConfigPOMapper 的记录类型（主键为 Integer）；目前没有代码读写它的字段，也没有建表。
 */
@Data
public class RocketConfigPO implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Integer rocketConfigId;

    /**
     * 消息主题
     */
    private String topic;

    /**
     * 消息标签
     */
    private String tags;
}
