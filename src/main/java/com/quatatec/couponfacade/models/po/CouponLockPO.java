package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 券锁定记录（表 t_coupon_lock）。
 */
@Data
public class CouponLockPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponLockId;

    private Long sysCompanyId;

    private Long sysBrandId;

    private Long couponEntityId;

    private String couponCode;

    private String lockBusinessCode;

    private Byte lockStatus;

    private Date lockTime;

    private Date unlockTime;

    private Date createDate;

    private Date modifiedDate;
}
