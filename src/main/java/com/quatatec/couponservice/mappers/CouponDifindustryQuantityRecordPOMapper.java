/*
 * Reads and writes cross-industry quantity record rows through MyBatis, with each method bound to
 * the mapped statement of the same name; bulk operations take a
 * CouponDifindustryQuantityRecordPOExample as criteria and single-row ones take the Long id or the
 * record itself.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponDifindustryQuantityRecordPO;
import com.quatatec.couponfacade.models.po.CouponDifindustryQuantityRecordPOExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponDifindustryQuantityRecordPOMapper {
    long countByExample(CouponDifindustryQuantityRecordPOExample example);

    /**
     * In the generator's standard statement an example with no criteria adds no where clause, so
     * this would delete every row; the result is the deleted row count.
     */
    int deleteByExample(CouponDifindustryQuantityRecordPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponDifindustryQuantityRecordPO record);

    int insertSelective(CouponDifindustryQuantityRecordPO record);

    List<CouponDifindustryQuantityRecordPO> selectByExample(CouponDifindustryQuantityRecordPOExample example);

    CouponDifindustryQuantityRecordPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponDifindustryQuantityRecordPO record, @Param("example") CouponDifindustryQuantityRecordPOExample example);

    int updateByExample(@Param("record") CouponDifindustryQuantityRecordPO record, @Param("example") CouponDifindustryQuantityRecordPOExample example);

    int updateByPrimaryKeySelective(CouponDifindustryQuantityRecordPO record);

    int updateByPrimaryKey(CouponDifindustryQuantityRecordPO record);
}
