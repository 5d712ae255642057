/*
 * Maps one quantity change on a cross-industry coupon task: the task, definition and batch it
 * concerns, the amount added, and who made the change. The definition id is a Long here, while
 * CouponDifindustrySendDetailPO holds it as a String, so comparing the two needs a conversion.
 * There is no modified date field, only createDate.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 异业券任务数量变动记录。表 t_coupon_difindustry_quantity_record。
 */
@Data
public class CouponDifindustryQuantityRecordPO implements Serializable {
    /**
     * Explicit, so the serialized form stays stable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Long couponDifindustryQuantityRecordId;

    /**
     * 企业id
     */
    private Long sysCompanyId;

    /**
     * 来源品牌id
     */
    private Long sourceBrandId;

    /**
     * 手工券任务id
     */
    private Long couponManualId;

    /**
     * 券定义id
     */
    private Long couponDefintionId;

    /**
     * 券批次号
     */
    private String batchNum;

    /**
     * 追加数量
     */
    private Integer couponDefintionQuantity;

    /**
     * 变动类型，1 追加
     */
    private Byte gradationType;

    /**
     * 备注
     */
    private String remark;

    /**
     * 是否有效
     */
    private Boolean valid;

    /**
     * 创建人id
     */
    private Long createUserId;

    /**
     * 创建人
     */
    private String createUserName;

    /**
     * 创建时间
     */
    private Date createDate;
}
