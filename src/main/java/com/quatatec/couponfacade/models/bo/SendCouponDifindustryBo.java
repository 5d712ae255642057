package com.quatatec.couponfacade.models.bo;

import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;

import lombok.Data;

/**
 * 异业券发放：一个券定义及其发放请求。作为 MQ 消息体的一部分以 JSON 传递。
 */
@Data
public class SendCouponDifindustryBo {

    private CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs;

    private SendCouponBatchRequestVO requestVO;

    /**
     * 来源手动任务的批次号
     */
    private String batchNum;

    private Long sysCompanyId;

    /**
     * 目标品牌（发放到的品牌）
     */
    private Long sysBrandId;

    /**
     * 来源品牌（异业券所属品牌）
     */
    private Long sourceBrandId;

    /**
     * 来源业务 id（来源手动任务 id）
     */
    private Long sourceBusinessId;

    private String sourceBusinessType;

    /**
     * 是否在消费时扣减券池数量：1 扣减，0 使用已预留的明细行
     */
    private Byte isDeductionQuantity;

    /**
     * 已预留的发券明细 id（isDeductionQuantity 为 0 时使用）
     */
    private Long couponDifindustrySendDetailId;

    /**
     * 每次发送唯一，用于消费端防重
     */
    private String guid;
}
