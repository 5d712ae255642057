// Stand-in for the marketing centre's coupon-record request (the real facade library is not available here).
package com.quatatec.mktcenterservice.models.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class CouponRecordVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long brandId;
    private String memberCode;
}
