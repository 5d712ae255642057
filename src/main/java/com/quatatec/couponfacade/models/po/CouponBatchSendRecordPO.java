/*
 * Maps one batch send record row. Detail rows refer back to it through couponBatchSendRecordId.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 批量发券记录（表 t_coupon_batch_send_record）。
 */
@Data
public class CouponBatchSendRecordPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponBatchSendRecordId;

    private Long sysCompanyId;

    private Long sysBrandId;

    private String brandCode;

    private String batchSendCode;

    /**
     * Several definition ids in one string. This class does not define the separator.
     */
    private String couponDefinitionIds;

    private String bizType;

    private String bizCode;

    /**
     * Counts of coupons sent and failed for the batch. Both are Integer, so they stay null until
     * set.
     */
    private Integer sendNum;

    private Integer failNum;

    /**
     * 是否有效
     */
    private Boolean valid;

    private Long createUserId;

    private String createUserName;

    private Date createDate;

    private Date modifiedDate;
}
