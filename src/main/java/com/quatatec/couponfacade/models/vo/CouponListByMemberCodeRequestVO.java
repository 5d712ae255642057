/*
 * Carries the requesting member, brand and company, the same person's memberships in other brands,
 * paging, and filters on send status, send type and failure reason.
 */
package com.quatatec.couponfacade.models.vo;

import com.quatatec.members.facade.models.MemberInfoModel;

import java.util.List;

import lombok.Data;

/**
 * 按会员查询（或注册时发放）其他品牌发给同一个人的异业券。
 */
@Data
public class CouponListByMemberCodeRequestVO {

    private String memberCode;

    private Long sysBrandId;

    private Long sysCompanyId;

    /**
     * 同一个人在其他品牌的会员
     */
    private List<MemberInfoModel> memberCodeList;

    private Integer pageNumber;

    private Integer pageSize;

    private Byte sendStatus;

    private String sendType;

    private String sendFailReason;

    /**
     * Matches any of several coupon statuses, unlike the single sendStatus.
     */
    private List<Byte> couponStatusList;
}
