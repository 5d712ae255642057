// Stand-in for the message service's coupon receive subscribe message (the real facade library is not available here).
package com.quatatec.messagefacade.models.vo.subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * The member it goes to, and the FIELD_* values of the mini-program template.
 */
@Data
public class CouponReceiveMessageVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String memberCode;
    private String FIELD_MEMBER_CARD_NO;
    private String FIELD_COUPON_NAME;
    private BigDecimal FIELD_COUPON_DISCOUNT;
    private Date FIELD_COUPON_VALID_DATE;
    private String FIELD_COUPON_EXPLAIN;
    private String FIELD_TEXT;
    private Date validDateStart;
    private Date validDateEnd;
}
