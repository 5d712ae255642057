/*
 * Travels as one batch send message. It says who sends (company, brand, business id, type and
 * name), when (at once or at sendTime), which definition or manual task, and which members. The
 * consumer writes sucessCount, failCount and the generated entity rows back into the same object,
 * so one instance is both input and result. type is a primitive int, so an unset value reads as 0
 * rather than null.
 */
package com.quatatec.couponfacade.models.vo;

import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 批量发券请求，随 MQ 消息传递；消费结果（成功/失败数、生成的券实体）也放在这里返回。
 */
@Data
public class SendCouponBatchRequestVO {

    private Long sysCompanyId;

    private Long sysBrandId;

    private String sysBrandCode;

    /**
     * 发券业务 id（手动任务时为任务 id）、类型（SendTypeEnum）、名称
     */
    private Long businessId;

    private String businessType;

    private String businessName;

    /**
     * 发送方式：1 立即，2 定时（见 CouponEnum）
     */
    private Byte sendType;

    /**
     * 定时发送时间
     */
    private Date sendTime;

    /**
     * 批次号、批次明细号
     */
    private String batchSendCode;

    private Long batchSendCodeDetail;

    private Long couponDefinitionId;

    private Long couponManualId;

    private Long createUserId;

    private String createUserName;

    /**
     * 本次发放的会员
     */
    private List<MemberInfoSimpleVO> memberListManual;

    /**
     * 发放总数
     */
    private Integer totalNumber;

    /**
     * 是否批次中最后一张券：1 是，默认 0
     */
    private Byte isSendLastCoupon = 0;

    /**
     * 1 表示预导券同步到线下
     */
    private int type;

    /**
     * 员工券的员工编号
     */
    private String staffCode;

    /**
     * 营销活动 id（支付宝代金券）
     */
    private Long mktActivityId;

    private Integer sucessCount;

    private Integer failCount;

    private String redisKey;

    private List<CouponEntityPO> entityPOList;
}
