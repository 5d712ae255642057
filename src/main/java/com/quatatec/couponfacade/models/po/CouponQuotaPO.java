/*
 * Stores one quota header of t_coupon_quota as a Lombok @Data bean. It shares a coupon definition
 * from a manual task (couponManualId, couponBrandId, batchNo) among memberCount staff members,
 * with memberAverage coupons for each. CouponQuotaDetailPO rows point back here through
 * couponQuotaId. sendCount sits beside totalNumber, and startDate and endDate bound the issue
 * period. getCouponSwitch is stored with getCouponDayCount and getCouponEndTime for the claim
 * deadline, and state is kept apart from the valid flag.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 导购券配额（异业券分配给导购）。表 t_coupon_quota。
 */
@Data
public class CouponQuotaPO implements Serializable {
    /**
     * Fixed at 1L, so the serialized form is not tied to the current field list.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Long couponQuotaId;

    /**
     * 企业id
     */
    private Long sysCompanyId;

    /**
     * 品牌id
     */
    private Long sysBrandId;

    /**
     * 配额主题
     */
    private String quotaTopic;

    /**
     * 配额类型，1 异业券
     */
    private Integer quotaType;

    /**
     * 券定义id
     */
    private Long couponDefinitionId;

    /**
     * 券名称
     */
    private String couponName;

    /**
     * 异业券手工券任务id
     */
    private Long couponManualId;

    /**
     * 异业券所属品牌id
     */
    private Long couponBrandId;

    /**
     * 券批次号
     */
    private String batchNo;

    /**
     * 导购人数
     */
    private Integer memberCount;

    /**
     * 每个导购的配额
     */
    private Integer memberAverage;

    /**
     * 总配额
     */
    private Integer totalNumber;

    /**
     * 已发数量
     */
    private Integer sendCount;

    /**
     * 发放开始时间
     */
    private Date startDate;

    /**
     * 发放结束时间
     */
    private Date endDate;

    /**
     * 领券期限开关
     */
    private Boolean getCouponSwitch;

    /**
     * 领券期限天数
     */
    private Integer getCouponDayCount;

    /**
     * 领券截止时间
     */
    private Date getCouponEndTime;

    /**
     * 状态，true 开启 false 关闭
     */
    private Boolean state;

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

    /**
     * 修改人id
     */
    private Long modifiedUserId;

    /**
     * 修改人
     */
    private String modifiedUserName;

    /**
     * 修改时间
     */
    private Date modifiedDate;
}
