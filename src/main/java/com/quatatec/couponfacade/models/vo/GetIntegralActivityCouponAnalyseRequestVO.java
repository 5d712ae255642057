package com.quatatec.couponfacade.models.vo;

import java.util.List;

import lombok.Data;

/**
 * 积分兑换活动的券分析条件。
 */
@Data
public class GetIntegralActivityCouponAnalyseRequestVO {

    /**
     * 兑换单号（兑换编码）列表
     */
    private List<String> exchangeNoList;

    /**
     * 券状态，为空时统计全部状态
     */
    private Byte couponStatus;
}
