// Stand-in for the ERP connector's coupon push request (the real facade library is not available here).
package com.quatatec.connectorservice.entity.common;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * One coupon pushed to the offline ERP, with its definition's rules and the member it belongs to.
 */
@Data
public class CouponRequestVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** "1": a pre-issued/employee coupon without member */
    private String type;
    private Long brandId;
    private String couponDefinitionCode;
    private String couponName;
    private String couponCode;
    private String usePassword;
    /** the member's offline card number (employee coupons: the staff code) */
    private String memberCode;
    private String erpId;
    private String sendCouponUserName;
    private Byte bindStatus;
    private String sendType;
    private Long sendBusinessId;
    private Byte useType;
    private Long useStoreId;
    private String useBusinessCode;
    private Date useTime;
    private Boolean use;
    private Byte useChannel;
    private Byte preferentialType;
    private BigDecimal money;
    private BigDecimal discount;
    private Date validDateStart;
    private Date validDateEnd;
    private String qrCode;
    private String img;
    private Integer perMaxNum;
    private Boolean realName;
    private Boolean transfer;
    private Boolean superposition;
    private Boolean tagPriceLimit;
    private String activitySuperpositionBlackList;
    private String activitySuperpositionWhiteList;
    private BigDecimal minConsume;
    private BigDecimal couponSaleAmount;
    private BigDecimal maxPreferential;
    private Integer minCommodityNum;
    private Integer maxCommodityNum;
    private BigDecimal minDiscount;
    private Byte applianceCommodityType;
    private Byte applianceStoreType;
    private String commodityWhitelist;
    private String commodityBlacklist;
    private String storeWhitelist;
    private String storeBlacklist;
    private Integer goodsCondition;
    private String bigCategory;
    private String middleCategory;
    private String smallCategory;
    private String particularYear;
    private String season;
    private String offlineOrgCodes;
    private String couponDefOrgOfflineCodes;
    /** 0: first push, 1: pushed again */
    private Integer idReissue;
}
