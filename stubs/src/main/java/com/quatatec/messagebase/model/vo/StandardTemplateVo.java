// Stand-in for the message base's template query (the real library is not available here).
package com.quatatec.messagebase.model.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class StandardTemplateVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long sysBrandId;
    /** COUPON_RECEIVE, COUPON_USE, COUPON_EXPIRE ... */
    private String templateType;
}
