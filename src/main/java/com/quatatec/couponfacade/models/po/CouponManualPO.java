/*
 * Holds one manual coupon-send task of t_coupon_manual as a Lombok @Data bean: which definitions
 * go to which members or stores, target, success and failure counts, task status, send time, and
 * the mq fields.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 手动发券任务（表 t_coupon_manual），也用作异业券的券池任务。
 */
@Data
public class CouponManualPO implements Serializable {

    /**
     * Fixed at 1L, so serialized forms do not depend on the field list.
     */
    private static final long serialVersionUID = 1L;

    private Long couponManualId;

    private Long sysCompanyId;

    private Long sysBrandId;

    /**
     * 异业券授权（发券）品牌
     */
    private Long empowerBrandId;

    private String taskName;

    private String batchNum;

    /**
     * 券定义ID，多个以逗号分隔（如 "12,a_34"）
     */
    private String couponDefinitionId;

    private String memberCondition;

    private String storeids;

    private Integer memberCount;

    private Integer memberNum;

    private Integer successCount;

    private Integer failCount;

    private Integer syncFailCount;

    private Byte taskStatus;

    private Date sendTime;

    /**
     * Compared by CouponManualPOExample.andMqStateEqualTo to pick tasks by this state.
     */
    private Integer mqState;

    private String mqCouponJson;

    private Long mqMbrMemberId;

    private Integer singleEmpBindNum;

    /**
     * 是否有效
     */
    private Boolean valid;

    private Long createUserId;

    private String createUserName;

    private Date createDate;

    private Date modifiedDate;
}
