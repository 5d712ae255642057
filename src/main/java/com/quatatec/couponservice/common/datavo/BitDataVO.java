package com.quatatec.couponservice.common.datavo;

import lombok.Data;

/**
 * 配额分析详情的查询条件。
 */
@Data
public class BitDataVO {

    /**
     * 手动发券任务 id
     */
    private Long couponManualId;
}
