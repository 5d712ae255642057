/*
 * Keeps one RocketMQ message of t_rocket_log as a Lombok @Data bean: topic, tags, message id, raw
 * body text, a processing status, and create and update times.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * RocketMQ 消息日志。表 t_rocket_log。
 */
@Data
public class RocketLogPO implements Serializable {
    /**
     * Fixed at 1L, independent of the field list.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Long rocketLogId;

    /**
     * 消息主题
     */
    private String topic;

    /**
     * 消息标签
     */
    private String tags;

    /**
     * 消息id
     */
    private String msgId;

    /**
     * 消息内容
     */
    private String msgBody;

    /**
     * 处理状态
     */
    private Byte status;

    /**
     * 备注
     */
    private String remark;

    /**
     * 创建时间
     */
    private Date createDate;

    /**
     * 更新时间
     */
    private Date updateDate;
}
