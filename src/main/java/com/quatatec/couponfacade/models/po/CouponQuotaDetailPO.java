/*
 * Stores one staff member's share of a coupon quota (t_coupon_quota_detail) as a Lombok @Data
 * bean. couponQuotaId links the row to its CouponQuotaPO header. The coupon's terms are copied
 * onto each row so it can be shown without reading the definition: definition id and code, name,
 * preferential type, money, discount, minimum spend, issue window, validity settings and usage
 * text. totalNumber and unuseNumber sit side by side as the granted and remaining counts, and both
 * a validDay count and a fixed validDateStart and validDateEnd pair are kept.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 导购券配额明细（每个导购一行）。表 t_coupon_quota_detail。
 */
@Data
public class CouponQuotaDetailPO implements Serializable {
    /**
     * Fixed at 1L so Java serialization does not compute the id from the fields; field changes do
     * not by themselves reject older serialized copies.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Long couponQuotaDetailId;

    /**
     * 配额id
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
     * 导购id
     */
    private Long sysStaffId;

    /**
     * 导购编号
     */
    private String staffCode;

    /**
     * 导购姓名
     */
    private String staffName;

    /**
     * 导购所属店铺
     */
    private String storeName;

    /**
     * 配额总数
     */
    private Integer totalNumber;

    /**
     * 剩余配额
     */
    private Integer unuseNumber;

    /**
     * 券定义id
     */
    private Long couponDefinitionId;

    /**
     * 券编码
     */
    private String couponDefinitionCode;

    /**
     * 券名称
     */
    private String couponName;

    /**
     * 优惠类型
     */
    private Byte preferentialType;

    /**
     * 立减金额
     */
    private BigDecimal money;

    /**
     * 折扣
     */
    private BigDecimal discount;

    /**
     * 最低消费金额
     */
    private BigDecimal minConsume;

    /**
     * 发放开始时间
     */
    private Date startDateStart;

    /**
     * 发放结束时间
     */
    private Date startDateEnd;

    /**
     * 生效类型
     */
    private Byte validType;

    /**
     * 有效天数
     */
    private Integer validDay;

    /**
     * 生效开始时间
     */
    private Date validDateStart;

    /**
     * 生效结束时间
     */
    private Date validDateEnd;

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

    /**
     * 券使用说明
     */
    private String info;
}
