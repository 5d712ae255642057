/*
 * Holds one row of a member's coupon list. The first seven fields mirror the search document's
 * names and types, so they can be copied across by name.
 */
package com.quatatec.couponfacade.models.bo;

import lombok.Data;

/**
 * 会员可用券列表中的一张券：复制自 Elasticsearch 券文档的同名字段，加上核销门店和可用类型。
 */
@Data
public class CouponEntityAvailResponseBO {

    private String id;

    private Long couponEntityId;

    private String couponCode;

    private Boolean valid;

    private Long sysCompanyId;

    private Long sysBrandId;

    private String memberCode;

    /**
     * 核销门店（取自文档的 useStoreId）
     */
    private String useStoreCode;

    /**
     * 可用类型：见 TypeEnum
     */
    private String availableType;
}
