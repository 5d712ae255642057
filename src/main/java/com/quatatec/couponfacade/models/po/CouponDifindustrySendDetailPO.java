/*
 * Maps one coupon in the cross-industry pool together with its send outcome: source task and
 * definition, coupon code and entity, receiving brand and member, status, failure reason and
 * validity window. The query class offers equal, not-equal and in conditions on sendMemberCode, so
 * a pool lookup can select rows still holding the "1" placeholder or exclude them. The definition
 * id is a String here, while the quantity record keeps a Long.
 */
package com.quatatec.couponfacade.models.po;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

/**
 * 跨行业（异业）券发放明细，也是异业券券池。表 t_coupon_difindustry_send_detail。
 */
@Data
public class CouponDifindustrySendDetailPO implements Serializable {
    /**
     * Explicit, so serialized rows stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    private Long couponDifindustrySendDetailId;

    /**
     * 企业id
     */
    private Long sysCompanyId;

    /**
     * 发券品牌id（券池行为授权品牌）
     */
    private Long sysBrandId;

    /**
     * 异业券来源品牌id（手工券任务的品牌）
     */
    private Long sourceBrandId;

    /**
     * 手工券任务id
     */
    private Long couponManualId;

    /**
     * 券定义id
     */
    private String couponDefinitionId;

    /**
     * 导购配额id
     */
    private Long couponQuotaId;

    /**
     * 券批次号
     */
    private String batchNum;

    /**
     * 券号
     */
    private String couponCode;

    /**
     * 券实体id
     */
    private Long couponEntityId;

    /**
     * 发券业务类型
     */
    private String businessType;

    /**
     * 发券业务id
     */
    private Long businessId;

    /**
     * 发券导购id，券池默认导购
     */
    private Long sendGuideId;

    /**
     * 收券会员编码（发券品牌），"1"表示尚未发出
     */
    private String sendMemberCode;

    /**
     * 来源品牌的会员编码，"1"表示尚未注册
     */
    private String memberCode;

    /**
     * 发送状态
     */
    private Byte sendStatus;

    /**
     * 失败原因
     */
    private String sendFailReason;

    /**
     * 有效期开始
     */
    private Date validDateStart;

    /**
     * 有效期结束
     */
    private Date validDateEnd;

    /**
     * 备注（导入券的使用密码）
     */
    private String remark;

    /**
     * 是否有效
     */
    private Boolean valid;

    /**
     * 创建（发送）时间
     */
    private Date createDate;

    /**
     * 券实体快照 JSON
     */
    private String couponEntityJson;
}
