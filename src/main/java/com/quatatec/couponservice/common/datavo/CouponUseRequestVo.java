/*
 * A plain Lombok @Data bean; useTime stays text, so nothing here checks its format.
 */
package com.quatatec.couponservice.common.datavo;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 按券实体 id 核销一张券（有赞核销时由店铺映射组装）。
 */
@Data
public class CouponUseRequestVo {

    /**
     * 券实体 id
     */
    private Long id;

    private Long sysCompanyId;

    private Long brandId;

    private String brandCode;

    private String storeCode;

    private Long storeId;

    private String orderNo;

    /**
     * BigDecimal keeps the order amount exact, with no binary rounding.
     */
    private BigDecimal orderAmount;

    /**
     * 核销时间，yyyy-MM-dd HH:mm:ss
     */
    private String useTime;
}
