package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * A member's coupon joined with its definition, as the Youzan interfaces show it (not a table).
 */
@Data
public class CouponEntityYzDtoPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponEntityId;

    private String couponCode;

    /**
     * 券定义ID（即有赞活动ID，调用方用 Long.parseLong 读取）
     */
    private String couponDefinitionId;

    /**
     * 1 代金券，2 折扣券
     */
    private Long preferentialType;

    private BigDecimal money;

    private BigDecimal discount;

    /**
     * 券状态码（如 "20" 未使用）
     */
    private String couponStatus;

    private Date validDateStart;

    private Date validDateEnd;

    private Date createDate;

    private String memberCode;

    private String phone;
}
