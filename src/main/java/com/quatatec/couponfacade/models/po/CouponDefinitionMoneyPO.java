/*
 * Maps one amount added to a coupon definition's face value by a task.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 发券任务对券面额的增值（表 t_coupon_definition_money）。
 */
@Data
public class CouponDefinitionMoneyPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponDefinitionMoneyId;

    private Long sysCompanyId;

    private Long sysBrandId;

    private Long couponDefinitionId;

    /**
     * A String, matched by CouponDefinitionMoneyPOExample.andTaskIdEqualTo.
     */
    private String taskId;

    /**
     * BigDecimal keeps the amount exact. Compare with compareTo, because equals also compares
     * scale, so 5.0 and 5.00 differ.
     */
    private BigDecimal moneyAdd;

    /**
     * 是否有效
     */
    private Boolean valid;

    private Long createUserId;

    private String createUserName;

    private Date createDate;

    private Date modifiedDate;
}
