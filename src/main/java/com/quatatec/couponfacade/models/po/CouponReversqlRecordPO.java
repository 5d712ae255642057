/*
 * Records one reversal of a redeemed coupon (t_coupon_reversql_record) as a Lombok @Data bean. Its
 * use fields (store, business code, amount, time) carry the same names and types as on
 * CouponEntityPO, and reversalTime is kept next to useTime.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 券核销冲正记录（表 t_coupon_reversql_record）。
 */
@Data
public class CouponReversqlRecordPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponReversqlRecordId;

    private Long sysCompanyId;

    private Long sysBrandId;

    private String brandCode;

    private Long couponEntityId;

    private String couponCode;

    private String memberCode;

    private Long useStoreId;

    private String useBusinessCode;

    private BigDecimal useBusinessAmount;

    private Date useTime;

    private Date reversalTime;

    private String remark;

    private Date createDate;
}
