/*
 * Logs a coupon that failed to sync offline (t_coupon_send_fail_log) as a Lombok @Data bean: which
 * coupon, definition and member, the send batch and status, a reason code with detail text, and a
 * failTimes counter.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 券同步线下失败日志（表 t_coupon_send_fail_log）。
 */
@Data
public class CouponSendFailLogPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponSendFailLogId;

    private Long sysCompanyId;

    private Long sysBrandId;

    private Long couponEntityId;

    private String couponCode;

    /**
     * String, matching CouponEntityPO.couponDefinitionId.
     */
    private String couponDefinitionId;

    private String couponName;

    private String memberCode;

    private String batchSendCode;

    private Byte sendStatus;

    /**
     * 1 同步失败，3 没有券号
     */
    private String failReason;

    private String failDetail;

    private Integer failTimes;

    /**
     * 是否有效
     */
    private Boolean valid;

    private Long createUserId;

    private String createUserName;

    private Date createDate;

    private Date modifiedDate;
}
