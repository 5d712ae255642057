package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 券实体的扩展属性（表 t_coupon_entity_extend_property）。
 */
@Data
public class CouponEntityExtendProperty implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponEntityExtendPropertyId;

    private Long couponEntityId;

    private String couponCode;

    private String propertyKey;

    private String propertyValue;

    private Date createDate;

    private Date modifiedDate;
}
