package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 券与线下会员的绑定记录（表 t_coupon_offline_bind）。
 */
@Data
public class CouponOfflineBindPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponOfflineBindId;

    private Long sysCompanyId;

    private Long sysBrandId;

    private Long couponEntityId;

    private String couponCode;

    private String memberCode;

    private String offlineCardNo;

    private String erpId;

    private Byte bindStatus;

    private Date createDate;

    private Date modifiedDate;

    private String requestJson;

    private String responseJson;
}
