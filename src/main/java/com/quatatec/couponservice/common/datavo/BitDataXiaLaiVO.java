/*
 * A plain Lombok @Data bean; nothing here checks that validDateStart comes before validDateEnd.
 */
package com.quatatec.couponservice.common.datavo;

import java.util.Date;

import lombok.Data;

/**
 * 配额分析详情中的一个批次明细（下拉项）：批次明细号、券名称和有效期。
 */
@Data
public class BitDataXiaLaiVO {

    /**
     * 批次明细号
     */
    private String code;

    /**
     * 券名称
     */
    private String name;

    private Date validDateStart;

    private Date validDateEnd;
}
