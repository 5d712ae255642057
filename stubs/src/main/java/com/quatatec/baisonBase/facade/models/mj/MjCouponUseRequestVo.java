// Stand-in for the ERP-bridge facade's request to sync a coupon use to the external member system (the real facade library is not available here).
package com.quatatec.baisonBase.facade.models.mj;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import com.quatatec.couponfacade.models.po.CouponEntityPO;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class MjCouponUseRequestVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** member card number */
    private String cardNo;
    /** member name */
    private String name;
    private String couponCode;
    /** code of the guide who serves the member */
    private String staffCode;
    private Long useStoreId;
    /** order that used the coupon */
    private String orderNo;
    private BigDecimal orderAmount;
    private Date useTime;

    /** The use as written to the coupon row. */
    public MjCouponUseRequestVo(String cardNo, String name, CouponEntityPO use) {
        this.cardNo = cardNo;
        this.name = name;
        if (use != null) {
            this.couponCode = use.getCouponCode();
            this.staffCode = use.getStaffCode();
            this.useStoreId = use.getUseStoreId();
            this.orderNo = use.getUseBusinessCode();
            this.orderAmount = use.getUseBusinessAmount();
            this.useTime = use.getUseTime();
        }
    }
}
