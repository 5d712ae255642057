package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 券状态变更日志（表 t_coupon_status_log）。
 */
@Data
public class CouponStatusLogPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponStatusLogId;

    private Long sysCompanyId;

    private Long sysBrandId;

    private Long couponEntityId;

    private String couponCode;

    private Byte beforeStatus;

    private Byte afterStatus;

    private String operateType;

    private String remark;

    private String createUserName;

    private Date createDate;
}
