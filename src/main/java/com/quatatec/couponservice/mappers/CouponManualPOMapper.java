package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponManualPO;
import com.quatatec.couponfacade.models.po.CouponManualPOExample;
import com.quatatec.couponfacade.models.vo.CouponDefinitionVO;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponManualPOMapper {

    List<CouponManualPO> selectByExample(CouponManualPOExample example);

    CouponManualPO selectByPrimaryKey(Long couponManualId);

    int updateByExampleSelective(@Param("record") CouponManualPO record, @Param("example") CouponManualPOExample example);

    int updateByPrimaryKeySelective(CouponManualPO record);

    /**
     * Adds the record's non-null memberNum (coupons created for the task) and successCount
     * (coupons handed out; negative to give back) to the task couponManualId.
     */
    int updateCouponCount(CouponManualPO record);

    /**
     * Adds to the task's failed count and offline-sync failed count.
     */
    int updateCouponManualFailCount(@Param("failCount") Integer failCount,
                                    @Param("syncFailCount") Integer syncFailCount,
                                    @Param("couponManualId") Long couponManualId);

    /**
     * Adds the number of members sent to the task's member count.
     */
    int updateMemberCount(@Param("memberCount") int memberCount, @Param("couponManualId") Long couponManualId);

    /**
     * Cross-industry tasks (empower_brand_id set) of the company with their coupon definitions,
     * newest first; sysBrandId (the task's brand or its empowered brand), batchNum and couponName
     * (part of the name) narrow it when given (CouponManualServiceImpl.selectCouponDifindustryPage).
     */
    List<CouponDefinitionVO> selectDifindustryDefinitionList(@Param("sysCompanyId") Long sysCompanyId,
                                                             @Param("sysBrandId") Long sysBrandId,
                                                             @Param("batchNum") String batchNum,
                                                             @Param("couponName") String couponName);

    /**
     * Counts one use of a coupon of the task: use_count + 1, and adds the order amount and the
     * discount (null adds 0) (CouponManualServiceImpl.updateCouponManualCount).
     */
    int updateCouponManualUseCount(@Param("couponManualId") Long couponManualId,
                                   @Param("useBusinessAmount") BigDecimal useBusinessAmount,
                                   @Param("discountMoney") BigDecimal discountMoney);
}
