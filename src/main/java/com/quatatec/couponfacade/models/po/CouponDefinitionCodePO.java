/*
 * Maps one imported coupon code row: the code, its password, the definition it belongs to, and
 * whether it has been taken.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 导入的券号与密码（表 t_coupon_definition_code），统计数在 t_coupon_definition_code_count。
 */
@Data
public class CouponDefinitionCodePO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponDefinitionCodeId;

    private Long sysCompanyId;

    private Long sysBrandId;

    /**
     * A Long, as on CouponDefinitionPO, so it matches the definition id without conversion.
     */
    private Long couponDefinitionId;

    private String couponName;

    private Byte preferentialType;

    private String erpCouponDefinitionCode;

    private String couponCode;

    /**
     * Goes with couponCode; CouponCodeWithPwd carries the same two values in memory.
     */
    private String usePassword;

    /**
     * 0 未领用，1 已领用
     */
    private Byte useStatus;

    /**
     * 是否有效
     */
    private Boolean valid;

    private Long createUserId;

    private String createUserName;

    private Date createDate;

    private Date modifiedDate;
}
