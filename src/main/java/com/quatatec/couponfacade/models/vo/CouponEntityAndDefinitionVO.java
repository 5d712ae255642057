package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 其他品牌发给同一个人的异业券，带发券品牌的小程序 appId。
 */
@Data
public class CouponEntityAndDefinitionVO {

    /**
     * 发券品牌
     */
    private Long sysBrandId;

    /**
     * 发券品牌的小程序 appId
     */
    private String appId;
}
