package com.quatatec.couponfacade.models.vo;

import java.util.List;

import lombok.Data;

/**
 * 券批量同步到线下后的结果：同步成功与失败的券号，用于批量更新券实体状态。
 */
@Data
public class CouponStatusUpdateBatchRequestVO {

    /**
     * 同步成功的券号
     */
    private List<String> successCouponCodeList;

    /**
     * 同步失败的券号
     */
    private List<String> failCouponCodeList;

    /**
     * 失败原因
     */
    private String failReason;
}
