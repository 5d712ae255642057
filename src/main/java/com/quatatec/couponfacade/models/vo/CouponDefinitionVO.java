/*
 * Adds a manual cross-industry pool task to the coupon definition row. It carries the task's id
 * and batch, total and remaining quantities, the source brand, the quota, and the guides that rows
 * are handed to or released from. Lombok's equals, hashCode and toString also take in the
 * inherited definition fields.
 */
package com.quatatec.couponfacade.models.vo;

import com.quatatec.couponfacade.models.po.CouponDefinitionPO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 券定义加上手动任务（异业券池）的数量、配额和导购信息。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CouponDefinitionVO extends CouponDefinitionPO {

    /**
     * 手动任务 id
     */
    private Long manualId;

    /**
     * 手动任务批次号
     */
    private String batchNum;

    /**
     * 总数量（生成券池或占用券池的张数）
     */
    private Integer totalQuantiy;

    /**
     * 剩余数量
     */
    private Integer surplusQuantiy;

    /**
     * 来源品牌（异业券所属品牌）
     */
    private Long sourceBrandId;

    private String sourceBrandName;

    /**
     * 是否异业券：1 是
     */
    private Byte isDifindustryCoupon;

    /**
     * 配额 id
     */
    private Long couponQuotaId;

    /**
     * 分配/释放导购标识（SystemConstants.DISTRIBUTE_COUPON_GUIDE / RELEASE_COUPON_GUIDE）
     */
    private Byte isdDistributeGuide;

    private String memberCode;

    /**
     * 发券导购
     */
    private Long sendGuideId;

    /**
     * Holds several guide ids at once, while sendGuideId holds only one.
     */
    private List<Long> sendGuideIdList;

    /**
     * 分配给各导购的数量
     */
    private List<SendCouponSimpleRequestVO> sendCouponSimpleRequestVOS;
}
