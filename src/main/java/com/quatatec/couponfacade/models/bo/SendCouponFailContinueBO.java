/*
 * Holds two lists that are paired by index.
 */
package com.quatatec.couponfacade.models.bo;

import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;

import java.util.List;

import lombok.Data;

/**
 * 发券失败重试数据（保存在手动任务的 mq_coupon_json 中）：券定义列表与对应的发放请求列表，按同一顺序排序后一一对应。
 */
@Data
public class SendCouponFailContinueBO {

    /**
     * Must keep the same length and order as requestVOList: entry i of one goes with entry i of
     * the other.
     */
    private List<CouponDefinitionPOWithBLOBs> definitionPOList;

    private List<SendCouponBatchRequestVO> requestVOList;
}
