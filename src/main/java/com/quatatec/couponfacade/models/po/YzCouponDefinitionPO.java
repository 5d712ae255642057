/*
 * Maps one coupon definition to a Youzan coupon activity under an authorizing account
 * (t_yz_coupon_definition), as a Lombok @Data bean.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 券定义与有赞卡券活动的对应关系（表 t_yz_coupon_definition）。
 */
@Data
public class YzCouponDefinitionPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long yzCouponDefinitionId;

    private Long sysCompanyId;

    private Long sysBrandId;

    /**
     * Long here, while CouponEntityPO holds the definition id as a String.
     */
    private Long couponDefinitionId;

    /**
     * 有赞卡券授权公众号
     */
    private String authorityId;

    /**
     * 有赞卡券活动ID
     */
    private Long activityId;

    /**
     * 是否有效
     */
    private Boolean valid;

    private Long createUserId;

    private String createUserName;

    private Date createDate;

    private Date modifiedDate;
}
