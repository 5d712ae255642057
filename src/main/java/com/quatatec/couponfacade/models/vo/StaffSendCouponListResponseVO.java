/*
 * One row of a guide's sent coupons. It holds the coupon name and face value, send time, the
 * receiving member or external contact, the coupon status, and the full coupon definition. Lombok
 * supplies a builder and both constructors, so rows can be assembled in one expression or filled
 * through setters.
 */
package com.quatatec.couponfacade.models.vo;

import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;

import java.math.BigDecimal;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 导购送券列表的一行。
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class StaffSendCouponListResponseVO {

    private Long sysCompanyId;

    private Long sysBrandId;

    private String couponName;

    private BigDecimal couponMoney;

    private Date sendTime;

    private String memberCode;

    private String memberName;

    /**
     * 券状态：19 未领取，20 待使用，25 已过期，30 已核销
     */
    private Integer couponStatue;

    /**
     * 未成为会员时的企微外部联系人
     */
    private Long esMbrFriendsId;

    private String externalName;

    private CouponDefinitionPOWithBLOBs couponDefinitionPO;
}
