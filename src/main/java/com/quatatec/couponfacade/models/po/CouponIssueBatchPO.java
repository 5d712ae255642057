package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 券发行批次（表 t_coupon_issue_batch）。
 */
@Data
public class CouponIssueBatchPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long couponIssueBatchId;

    private Long sysCompanyId;

    private Long sysBrandId;

    private Long couponDefinitionId;

    private String batchCode;

    private Integer issueNum;

    /**
     * 是否有效
     */
    private Boolean valid;

    private Long createUserId;

    private String createUserName;

    private Date createDate;

    private Date modifiedDate;
}
