/*
 * Records one coupon handed out by a staff member (t_coupon_quota_send_detail) as a Lombok @Data
 * bean. It holds the coupon code, definition, name and face money, the giving staff member and
 * store, the receiving member codes and external contact id, the channel, and sendStatus with
 * sendTime and receiveTime. CouponQuotaSendDetailPOExample filters these rows by store online
 * code, staff code, channel and status.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 导购送券明细。表 t_coupon_quota_send_detail。
 */
@Data
public class CouponQuotaSendDetailPO implements Serializable {
    /**
     * Fixed at 1L so serialization ignores changes to the field list.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Long couponQuotaSendDetailId;

    /**
     * 企业id
     */
    private Long sysCompanyId;

    /**
     * 品牌id
     */
    private Long sysBrandId;

    /**
     * 券定义id
     */
    private Long couponDefinitionId;

    /**
     * 券名称
     */
    private String couponName;

    /**
     * 券号
     */
    private String couponCode;

    /**
     * 券面额
     */
    private BigDecimal money;

    /**
     * 导购编号
     */
    private String staffCode;

    /**
     * 导购姓名
     */
    private String staffName;

    /**
     * 店铺名称
     */
    private String storeName;

    /**
     * 店铺线上编码
     */
    private String sysStoreOnlineCode;

    /**
     * 收券会员编码
     */
    private String memberCodeList;

    /**
     * 企业微信外部联系人id
     */
    private String externalUserId;

    /**
     * 发券渠道，1 企微导购发券
     */
    private Integer couponChannelSource;

    /**
     * 发送状态，2 未领取 3 已领取
     */
    private Integer sendStatus;

    /**
     * 赠送时间
     */
    private Date sendTime;

    /**
     * 领取时间
     */
    private Date receiveTime;

    /**
     * 是否有效
     */
    private Boolean valid;

    /**
     * 创建时间
     */
    private Date createDate;
}
