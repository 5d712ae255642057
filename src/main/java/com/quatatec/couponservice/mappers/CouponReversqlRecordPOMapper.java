/*
 * Declares the MyBatis mapper for CouponReversqlRecordPO rows: the standard criteria and
 * primary-key operations, plus a batch insert that takes a whole list in one call. The list is
 * bound under the name list, so the statement that iterates over it depends on that key rather
 * than on the Java parameter name lists.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponReversqlRecordPO;
import com.quatatec.couponfacade.models.po.CouponReversqlRecordPOExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponReversqlRecordPOMapper {
    long countByExample(CouponReversqlRecordPOExample example);

    int deleteByExample(CouponReversqlRecordPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponReversqlRecordPO record);

    int insertSelective(CouponReversqlRecordPO record);

    List<CouponReversqlRecordPO> selectByExample(CouponReversqlRecordPOExample example);

    /**
     * Returns null when no row has the id, as MyBatis does for a single-object result.
     */
    CouponReversqlRecordPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponReversqlRecordPO record, @Param("example") CouponReversqlRecordPOExample example);

    int updateByExample(@Param("record") CouponReversqlRecordPO record, @Param("example") CouponReversqlRecordPOExample example);

    int updateByPrimaryKeySelective(CouponReversqlRecordPO record);

    int updateByPrimaryKey(CouponReversqlRecordPO record);

    /**
     * 批量插入信息
     */
    int batchInsertEntity(@Param("list") List<CouponReversqlRecordPO> lists);
}
