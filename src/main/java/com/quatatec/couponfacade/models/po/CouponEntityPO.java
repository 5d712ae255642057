/*
 * Carries one issued coupon row of t_coupon_entity as a Lombok @Data bean, which generates every
 * getter, setter, equals, hashCode and toString from the fields below. A row ties the holder
 * (memberCode, erpId, staffCode) to the definition and send batch it came from. It also stores the
 * face terms and validity window, and once redeemed it records where, when and on what amount the
 * coupon was used, plus any transfer to another member.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 优惠券实体（表 t_coupon_entity）：发给会员（或预生成、员工）的一张券。
 */
@Data
public class CouponEntityPO implements Serializable {

    /**
     * Fixed so Java serialization does not derive the id from the field list; adding a field keeps
     * earlier serialized forms readable.
     */
    private static final long serialVersionUID = 1L;

    private Long couponEntityId;

    /**
     * 券号
     */
    private String couponCode;

    /**
     * 券密码（导入券）
     */
    private String usePassword;

    private Long sysCompanyId;

    private Long sysBrandId;

    private String brandCode;

    /**
     * 异业券的发券品牌
     */
    private Long sendBrandId;

    /**
     * 券定义ID（字符串，调用方用 Long.parseLong 读取）
     */
    private String couponDefinitionId;

    private Long couponBatchSendRecordId;

    private String batchNum;

    /**
     * 会员编码；预生成券为"1"，支付宝券为"2"，员工券为员工编号
     */
    private String memberCode;

    /**
     * 线下会员ERP编号（ERP 下发的券才有）
     */
    private String erpId;

    private String couponName;

    private Byte preferentialType;

    private BigDecimal money;

    private BigDecimal discount;

    private String img;

    private String info;

    private String remark;

    private Byte bindStatus;

    private Date validDateStart;

    private Date validDateEnd;

    /**
     * Boxed Boolean, so Lombok names the accessors getIsLock and setIsLock rather than isLock.
     */
    private Boolean isLock;

    private Boolean isUse;

    /**
     * 20 未使用，25 已过期，30 已使用 等
     */
    private Byte couponStatus;

    private String sendType;

    private Long sendBusinessId;

    private String businessName;

    private Byte useType;

    private Long useStoreId;

    private String useBusinessCode;

    private BigDecimal useBusinessAmount;

    private Date useTime;

    private Byte useFrom;

    private String useMemberCode;

    private String staffCode;

    private Boolean transferSend;

    private Long transferCouponDefinitionId;

    private String transferInfo;

    private String transferMemberCode;

    /**
     * 同步线下失败原因
     */
    private String syncFailReason;

    /**
     * 是否有效
     */
    private Boolean valid;

    private Long createUserId;

    private String createUserName;

    private Date createDate;

    private Date modifiedDate;
}
