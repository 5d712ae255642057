package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.bo.CompanyBrandBO;
import com.quatatec.couponfacade.models.bo.CreateErpCouponBO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponEntityYzDtoPO;
import com.quatatec.couponfacade.models.vo.CouponStatusUpdateBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.common.datavo.YouzanCouponBO;
import com.quatatec.members.facade.es.pojo.MembersInfoSearchPojo;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.vo.MemberCouponExpireRequestVo;
import com.quatatec.messagebase.model.po.MsgCoupontimePO;
import com.quatatec.utils.responseinfo.ResponseData;
import com.github.pagehelper.PageInfo;

import java.util.List;

/**
 * 券实体：有赞查询、按券号查找/更新、ERP 发券落库、线下同步结果回写、过期提醒。
 */
public interface CouponEntityService {

    /**
     * 有赞店铺(kdtId)所属品牌下，有赞 openId 对应会员的券（含券定义信息），按创建时间倒序分页。
     * couponStatus 为 null 时不限状态；activityIds 非空时只取这些券定义(活动)的券。
     */
    List<CouponEntityYzDtoPO> findCouponByMemberCode(String kdtId, String yzOpenId, Integer couponStatus, Integer pageNum, Integer pageSize, List<String> activityIds);

    /**
     * 有赞店铺(kdtId)所属品牌下的一张券（按券ID），带持券会员手机号；找不到返回 null。
     */
    CouponEntityYzDtoPO findCouponDetailByPhoneAuthority(Long kdtId, Long couponEntityId);

    /**
     * 会员的有赞 openId，查不到返回 null。
     */
    String getYzOpenId(String memberCode);

    /**
     * 有赞 openId 对应的会员，查不到返回 null。
     */
    MemberInfoModel getMemberByYzOpenId(String yzOpenId);

    /**
     * 企业下的有效券，查不到返回 null。
     */
    CouponEntityPO findCouponEntityByCouponCode(String couponCode, Long sysCompanyId);

    /**
     * 企业、品牌下的券（含无效券），查不到返回 null。
     */
    CouponEntityPO findCouponEntityByCouponCode(String couponCode, CompanyBrandBO companyBrandBO);

    /**
     * 按主键选择性更新，有行被修改时返回 true。
     */
    boolean updateCouponEntitySelective(CouponEntityPO couponEntityPO);

    /**
     * 新增一张 ERP 发放的券，返回带 ID 的券。
     */
    CouponEntityPO saveErpSendCouponEntity(CreateErpCouponBO createErpCouponBO);

    /**
     * 按 couponEntityId 更新 ERP 发放的券，返回更新行数。
     */
    int updateErpSendCouponEntity(CreateErpCouponBO createErpCouponBO);

    /**
     * 券定义在该品牌下同步到有赞时返回有赞关联（授权公众号、活动ID），否则 null。
     */
    YouzanCouponBO isSyncYouzan(Long sysBrandId, CouponEntityPO couponEntityPO, CouponDefinitionPO couponDefinitionPO);

    /**
     * 按 ERP 连接器的回执更新券状态：成功的券号变为未使用，失败的券号变为同步失败并记录原因。
     */
    void updateCouponStatusBatch(SendCouponBatchRequestVO requestVO, CouponStatusUpdateBatchRequestVO statusVO);

    /**
     * 该账号的配置是否要求会员数据脱敏。
     */
    boolean getMemberDataDesensitizeByAccountConfig(Long sysAccountId);

    /**
     * 券将在 expireDay 天内过期的会员（分页）。
     */
    ResponseData<PageInfo<MembersInfoSearchPojo>> selectCouponExpireMember(MemberCouponExpireRequestVo requestVo);

    /**
     * 企业/品牌的券过期提醒默认天数设置。
     */
    ResponseData<MsgCoupontimePO> selectDefaultExpireDay(Long sysCompanyId, Long sysBrandId);
}
