/*
 * Maps the non-TEXT columns of a coupon definition: identity, face value, validity rules, usage
 * limits, where it applies, and audit fields. CouponDefinitionPOWithBLOBs extends it with the
 * large text columns. It is Serializable with a fixed version, and Lombok @Data supplies
 * accessors, equals and hashCode over every field, including the non-column batchSendCodeDetail.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 券定义（表 t_coupon_definition）；大字段在 CouponDefinitionPOWithBLOBs。
 */
@Data
public class CouponDefinitionPO implements Serializable {

    /**
     * Explicit, so that this class keeps a stable stream identity alongside the subclass, which
     * declares its own.
     */
    private static final long serialVersionUID = 1L;

    private Long couponDefinitionId;

    private Long sysCompanyId;

    private Long sysBrandId;

    private String brandCode;

    private String couponDefinitionCode;

    /**
     * The definition's code in the offline ERP system. CouponDefinitionPOExample can look a
     * definition up by it.
     */
    private String erpCouponDefinitionCode;

    private String couponName;

    /**
     * 2 为导入券号（带密码）
     */
    private Byte couponDefinitionType;

    private Byte preferentialType;

    /**
     * money and discount are BigDecimal, so compare them with compareTo rather than equals, which
     * also checks scale.
     */
    private BigDecimal money;

    private BigDecimal discount;

    private String img;

    private String info;

    private String remark;

    private Byte validType;

    private Integer validDay;

    private Integer delayDay;

    private Integer delayValidDay;

    /**
     * validDateStart and validDateEnd are mutable java.util.Date objects. Lombok getters return
     * the stored object itself, so changing a returned date changes this definition.
     */
    private Date validDateStart;

    private Date validDateEnd;

    private Byte useChannel;

    /**
     * false 为已停用
     */
    private Boolean status;

    private Boolean transferSend;

    private Long transferCouponDefinitionId;

    private String transferInfo;

    private String qrCode;

    private Integer perMaxNum;

    private Boolean isRealName;

    private Boolean isTransfer;

    private Boolean isSuperposition;

    private Boolean isTagPriceLimit;

    private Byte activitySuperpositionType;

    /**
     * minConsume, couponSaleAmount, maxPreferential and minDiscount are BigDecimal and may be null
     * when unset, so check them before doing arithmetic.
     */
    private BigDecimal minConsume;

    private BigDecimal couponSaleAmount;

    private BigDecimal maxPreferential;

    private Integer minCommodityNum;

    private Integer maxCommodityNum;

    private BigDecimal minDiscount;

    private Byte applianceCommodityType;

    private Byte applianceStoreType;

    private Integer applianceOrgType;

    private String applianceOrgCodes;

    private String organizationCode;

    private Integer goodsCondition;

    /**
     * 是否有效
     */
    private Boolean valid;

    private Long createUserId;

    private String createUserName;

    private Date createDate;

    private Date modifiedDate;

    /**
     * 发券明细批次号，随发券消息传递（非表字段）
     */
    private Long batchSendCodeDetail;
}
