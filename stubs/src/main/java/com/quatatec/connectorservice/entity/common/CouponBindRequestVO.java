// Stand-in for the ERP connector's request binding a prepared coupon code to a member (the real facade library is not available here).
package com.quatatec.connectorservice.entity.common;

import java.io.Serializable;

import lombok.Data;

@Data
public class CouponBindRequestVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long brandId;
    private String erpCouponDefinitionCode;
    private String couponCode;
    private String erpId;
    private String offlineCardNo;
    private String sendCouponUserName;
    /** 0: first push, 1: pushed again */
    private Integer isReissue;
    private String bigCategory;
    private String middleCategory;
    private String smallCategory;
    private String particularYear;
    private String season;
    private String offlineOrgCodes;
    private String couponDefOrgOfflineCodes;
}
