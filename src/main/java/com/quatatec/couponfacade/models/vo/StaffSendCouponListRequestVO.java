/*
 * Picks one staff member's sends within a company and brand, optionally by channel source and
 * received flag, with pageNo and pageSize.
 */
package com.quatatec.couponfacade.models.vo;

import lombok.Data;

/**
 * 按导购查询送券列表及统计的条件。
 */
@Data
public class StaffSendCouponListRequestVO {

    private Long sysCompanyId;

    private Long sysBrandId;

    /**
     * 导购编号
     */
    private String staffCode;

    private Integer couponChannelSource;

    /**
     * 1 已领取，0 未领取
     */
    private Integer isReceived;

    private Integer pageNo;

    private Integer pageSize;
}
