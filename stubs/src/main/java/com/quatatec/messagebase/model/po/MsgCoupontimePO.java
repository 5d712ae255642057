// Stand-in for the message base's coupon-expiry reminder setting (the real library is not available here).
package com.quatatec.messagebase.model.po;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * How many days before a coupon expires its member is reminded, per company and brand.
 */
@Data
public class MsgCoupontimePO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long msgCoupontimeId;
    private Long sysCompanyId;
    private Long sysBrandId;
    private Integer expireDay;
    private Date createDate;
    private Date modifiedDate;
}
