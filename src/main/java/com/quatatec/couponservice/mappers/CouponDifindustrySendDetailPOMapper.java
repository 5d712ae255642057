/*
 * Persists cross-industry coupon send details through MyBatis. Besides Example-based CRUD it
 * offers list-based batch insert and update, and custom queries returning
 * CouponEntityAndDefinitionVO and CouponDifindustryVO results. No method carries inline SQL, so
 * each method's parameter naming decides how its mapped statement refers to the input.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponDifindustrySendDetailPO;
import com.quatatec.couponfacade.models.po.CouponDifindustrySendDetailPOExample;
import com.quatatec.couponfacade.models.vo.CouponDifindustryVO;
import com.quatatec.couponfacade.models.vo.CouponEntityAndDefinitionVO;
import com.quatatec.couponfacade.models.vo.CouponListByMemberCodeRequestVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponDifindustrySendDetailPOMapper {
    long countByExample(CouponDifindustrySendDetailPOExample example);

    int deleteByExample(CouponDifindustrySendDetailPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponDifindustrySendDetailPO record);

    int insertSelective(CouponDifindustrySendDetailPO record);

    /**
     * selectByExampleWithBLOBs and selectByExample return the same type; by MyBatis Generator
     * convention only the WithBLOBs form reads the large-object columns, which stay unset in
     * results of the other.
     */
    List<CouponDifindustrySendDetailPO> selectByExampleWithBLOBs(CouponDifindustrySendDetailPOExample example);

    List<CouponDifindustrySendDetailPO> selectByExample(CouponDifindustrySendDetailPOExample example);

    CouponDifindustrySendDetailPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponDifindustrySendDetailPO record, @Param("example") CouponDifindustrySendDetailPOExample example);

    int updateByExampleWithBLOBs(@Param("record") CouponDifindustrySendDetailPO record, @Param("example") CouponDifindustrySendDetailPOExample example);

    int updateByExample(@Param("record") CouponDifindustrySendDetailPO record, @Param("example") CouponDifindustrySendDetailPOExample example);

    int updateByPrimaryKeySelective(CouponDifindustrySendDetailPO record);

    int updateByPrimaryKeyWithBLOBs(CouponDifindustrySendDetailPO record);

    int updateByPrimaryKey(CouponDifindustrySendDetailPO record);

    List<CouponEntityAndDefinitionVO> getOtherBrandDifindustryCoupon(@Param("vo") CouponListByMemberCodeRequestVO vo,@Param("defaultMemberCode") String defaultMemberCode);

    /**
     * A single List argument without Param is exposed to the statement as list (or collection);
     * the int is the affected row count.
     */
    int insertBatch(List<CouponDifindustrySendDetailPO> coupons);

    /**
     * The lone VO has no Param name, so the statement refers to its properties directly, whereas
     * getDifferentBrandList names its VO and uses vo.-prefixed properties.
     */
    List<CouponDifindustryVO> selectDetailPage(CouponDifindustryVO vo);

    int updateBatch(List<CouponDifindustrySendDetailPO> batchList);

    List<CouponDifindustryVO> getDifindustryAnalysisByBusinessIdList(CouponDifindustryVO vo);

    List<CouponDifindustrySendDetailPO> getDifferentBrandList(@Param("vo") CouponDifindustryVO vo);

    int updateByExampleSelectiveLimitCount(@Param("record") CouponDifindustrySendDetailPO record, @Param("example") CouponDifindustrySendDetailPOExample example);
}
