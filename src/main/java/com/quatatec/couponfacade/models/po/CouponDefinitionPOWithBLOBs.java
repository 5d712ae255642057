/*
 * Extends the coupon definition with its text columns. Lombok equality and toString include the
 * parent's fields, so two instances differ if any inherited field differs.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * CouponDefinitionPO 的大字段（TEXT 列）部分。
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CouponDefinitionPOWithBLOBs extends CouponDefinitionPO {

    private static final long serialVersionUID = 1L;

    /**
     * The commodity and store whitelists and blacklists are kept as raw strings; this class does
     * not parse their format.
     */
    private String commodityWhitelist;

    private String commodityBlacklist;

    private String commodityCompoundWhitelist;

    private String storeWhitelist;

    private String storeBlacklist;

    private String activitySuperpositionWhiteList;

    private String activitySuperpositionBlackList;

    private String offlinePrdCode;
}
