package com.quatatec.couponfacade.models.bo;

import lombok.Data;

/**
 * 有赞：查询活动信息（券定义）请求。
 */
@Data
public class YzCouponDefinitionRequest {

    /**
     * 活动 id，即券定义 id
     */
    private Long activityId;
}
