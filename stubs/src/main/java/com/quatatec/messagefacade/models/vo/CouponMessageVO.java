// Stand-in for the message service's coupon notice (the real facade library is not available here).
package com.quatatec.messagefacade.models.vo;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * A coupon received/used/expiring notice for one member.
 */
@Data
public class CouponMessageVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long sysBrandId;
    private String memberCode;
    private String memberName;
    private String memberPhone;
    /** the brand's public account name */
    private String nickName;
    /** "1" if the member follows the public account */
    private String sendWxmember;
    private String couponCode;
    private String couponName;
    private String preferentialType;
    /** money or discount, as text */
    private String denomination;
    private Date validDateStart;
    private Date validDateEnd;
    private Date useTime;
    private String orderNo;
    private String sendType;
    private Long sendBusinessId;
    private Long serviceStoreId;
    private String serviceStoreCode;
    private String areaCode;
}
