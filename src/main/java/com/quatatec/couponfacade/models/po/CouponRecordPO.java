package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 会员卡券记录（表 t_coupon_record）。
 */
@Data
public class CouponRecordPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponRecordId;

    private Long sysCompanyId;

    private Long sysBrandId;

    private String memberCode;

    private String couponCode;

    private String couponName;

    private Integer type;

    private String transfer;

    private String remark;

    private Date createDate;
}
