/*
 * A Lombok holder for coupon entity search conditions. The fields are boxed, so an unset one stays
 * null and can be told apart from false or zero.
 */
package com.quatatec.couponfacade.models.vo;

import java.util.List;

import lombok.Data;

/**
 * 券实体的 Elasticsearch 查询条件：非空字段逐个作为过滤条件。
 */
@Data
public class CouponEntityVO {

    private Boolean valid;

    private Long sysCompanyId;

    private Long sysBrandId;

    private String memberCode;

    /**
     * 精确匹配单个券号
     */
    private String couponCode;

    /**
     * 匹配任意一个券号
     */
    private List<String> couponCodeList;
}
