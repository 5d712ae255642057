package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponEntityPOExample;
import com.quatatec.couponfacade.models.po.CouponEntityYzDtoPO;
import com.quatatec.couponfacade.models.vo.GetIntegralActivityCouponAnalyseRequestVO;
import com.quatatec.couponfacade.models.vo.GetIntegralActivityCouponAnalyseResponseVO;
import com.quatatec.messagebase.model.po.MsgCoupontimePO;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponEntityPOMapper {

    /**
     * Stores the generated id in couponEntityId.
     */
    int insertSelective(CouponEntityPO record);

    List<CouponEntityPO> selectByExample(CouponEntityPOExample example);

    CouponEntityPO selectByPrimaryKey(Long couponEntityId);

    int updateByExampleSelective(@Param("record") CouponEntityPO record, @Param("example") CouponEntityPOExample example);

    int updateByPrimaryKeySelective(CouponEntityPO record);

    /**
     * Inserts all rows in one statement and writes each generated id back into the element's
     * couponEntityId.
     */
    int insertBatch(List<CouponEntityPO> list);

    /**
     * Updates each element's row by couponEntityId; only the element's non-null fields are written.
     */
    int updateBatchByPrimaryKey(List<CouponEntityPO> list);

    /**
     * Sets the status and the reason text on every coupon with one of the codes.
     */
    int updateCouponStatusBatch(@Param("couponCodeList") List<String> couponCodeList,
                                @Param("couponStatus") Byte couponStatus,
                                @Param("failDetail") String failDetail);

    /**
     * Invalidates the pre-issued coupons (member code "1") and staff coupons (send type 120) of a
     * manual task.
     */
    int obsoletePreCoupon(Long couponManualId);

    List<CouponEntityPO> findByCouponCodeList(List<String> couponCodeList);

    /**
     * Coupons of the brand that carry this ERP member id, newest first.
     */
    List<CouponEntityPO> findMemberCode(@Param("erpId") String erpId, @Param("sysBrandId") Long sysBrandId);

    List<CouponEntityPO> findCouponCodeHave(String couponCode);

    /**
     * Per exchange number: members who got its coupons (exchangeCode, users).
     */
    List<GetIntegralActivityCouponAnalyseResponseVO> getIntegralActivityCouponUser(GetIntegralActivityCouponAnalyseRequestVO requestVO);

    /**
     * Per exchange number: face value of its coupons (exchangeCode, cash).
     */
    List<GetIntegralActivityCouponAnalyseResponseVO> getIntegralActivityCouponNumAndCash(GetIntegralActivityCouponAnalyseRequestVO requestVO);

    /**
     * Per exchange number: number of its coupons, of the request's couponStatus when set
     * (exchangeCode, usedNum).
     */
    List<GetIntegralActivityCouponAnalyseResponseVO> getIntegralActivityCoupons(GetIntegralActivityCouponAnalyseRequestVO requestVO);

    /**
     * 有赞：企业、品牌下的有效券（可按会员、状态、券ID、券定义ID列表过滤），券值缺失时取券定义的值，按创建时间倒序。
     */
    List<CouponEntityYzDtoPO> selectYzCouponList(@Param("sysCompanyId") Long sysCompanyId,
                                                 @Param("sysBrandId") Long sysBrandId,
                                                 @Param("memberCode") String memberCode,
                                                 @Param("couponStatus") Integer couponStatus,
                                                 @Param("couponEntityId") Long couponEntityId,
                                                 @Param("activityIds") List<String> activityIds);

    /**
     * 核销冲正：状态为 usedStatus 的券改为 couponStatus / isUse，清空核销门店、单号、金额、时间、来源和核销会员。
     */
    int reversalCouponUse(@Param("couponEntityId") Long couponEntityId,
                          @Param("usedStatus") Byte usedStatus,
                          @Param("couponStatus") Byte couponStatus,
                          @Param("isUse") Boolean isUse,
                          @Param("modifiedDate") Date modifiedDate);

    /**
     * 企业（及品牌）下有效、状态为 couponStatus、到期时间在 [start, end] 内的券的会员号（去重，按会员号排序）。
     */
    List<String> selectExpireMemberCodes(@Param("sysCompanyId") Long sysCompanyId,
                                         @Param("sysBrandId") Long sysBrandId,
                                         @Param("couponStatus") Byte couponStatus,
                                         @Param("start") Date start,
                                         @Param("end") Date end);

    /**
     * 券过期提醒设置（t_msg_coupontime）：企业+品牌的设置优先，其次企业级（品牌为空），最后全局（企业为空）。
     */
    MsgCoupontimePO selectMsgCoupontime(@Param("sysCompanyId") Long sysCompanyId,
                                        @Param("sysBrandId") Long sysBrandId);
}
