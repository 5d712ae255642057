/*
 * One receiving member: when the coupon was sent, the card number, name and level name.
 */
package com.quatatec.couponfacade.models.vo;

import java.util.Date;

import lombok.Data;

/**
 * 异业券接收会员列表的一行。
 */
@Data
public class CouponSendMemberListResponseVO {

    private Date sendDate;

    private String cardNo;

    private String memberName;

    private String levelName;
}
