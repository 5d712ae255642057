// Stand-in for the ERP connector's coupon batch push request (the real facade library is not available here).
package com.quatatec.connectorservice.entity.common;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CouponBatchRequestVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long brandId;
    private String batchCode;
    /** 0: first push, 1: pushed again */
    private Integer isReissue;
    private String offlineOrgCodes;
    private String couponDefOrgOfflineCodes;
    private Integer goodsCondition;
    private String bigCategory;
    private String middleCategory;
    private String smallCategory;
    private String particularYear;
    private String season;
    private List<CouponRequestVO> list;
}
