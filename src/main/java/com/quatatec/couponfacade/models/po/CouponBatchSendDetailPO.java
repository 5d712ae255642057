/*
 * Maps a batch send detail row, tied to its parent record through couponBatchSendRecordId and to a
 * manual task through couponManualId.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 批量发券明细，每个券定义一行（表 t_coupon_batch_send_detail）。
 */
@Data
public class CouponBatchSendDetailPO implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    private Long couponBatchSendDetailId;

    private Long couponBatchSendRecordId;

    private String batchSendCode;

    private String batchSendCodeDetail;

    private String couponManualId;

    /**
     * Held as a String, unlike the Long id on CouponDefinitionPO, so values must be converted when
     * matching the two.
     */
    private String couponDefinitionId;

    private String couponName;

    private Long sysCompanyId;

    private Long sysBrandId;

    private String brandCode;

    /**
     * 是否有效
     */
    private Boolean valid;

    private Long createUserId;

    private String createUserName;

    private Date createDate;

    private Date modifiedDate;
}
