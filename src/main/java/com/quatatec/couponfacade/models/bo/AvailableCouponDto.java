package com.quatatec.couponfacade.models.bo;

import java.util.Date;

import lombok.Data;

/**
 * 有赞：会员可用券列表中的一张券。金额单位为分。
 */
@Data
public class AvailableCouponDto {

    /**
     * 券实体 id
     */
    private Long id;

    /**
     * 券定义 id（有赞活动 id）
     */
    private Long activityId;

    /**
     * 优惠方式：1 立减，2 折扣
     */
    private Long preferentialMode;

    /**
     * 面值：立减为分，折扣为折扣值 × 10
     */
    private Long value;

    /**
     * 币种
     */
    private String currency;

    /**
     * 有赞券状态：1 未使用，2 已使用，3 其他
     */
    private Integer status;

    private Date validStartTime;

    private Date validEndTime;

    /**
     * 绑定手机号
     */
    private String phone;
}
