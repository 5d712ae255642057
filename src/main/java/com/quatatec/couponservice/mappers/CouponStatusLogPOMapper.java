/*
 * Declares the MyBatis mapper for CouponStatusLogPO rows with only the standard operations: count,
 * delete, insert and update, each either by an Example criteria object or by a Long primary key.
 * The interface carries QuarantineAnnotation, which CouponRecordPOMapper and
 * CouponQuotaSendDetailPOMapper do not.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponStatusLogPO;
import com.quatatec.couponfacade.models.po.CouponStatusLogPOExample;
import com.quatatec.utils.tenant.QuarantineAnnotation;

import java.util.List;

import org.apache.ibatis.annotations.Param;

@QuarantineAnnotation
public interface CouponStatusLogPOMapper {
    long countByExample(CouponStatusLogPOExample example);

    int deleteByExample(CouponStatusLogPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponStatusLogPO record);

    int insertSelective(CouponStatusLogPO record);

    /**
     * MyBatis returns an empty list, not null, when no row matches the criteria.
     */
    List<CouponStatusLogPO> selectByExample(CouponStatusLogPOExample example);

    CouponStatusLogPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponStatusLogPO record, @Param("example") CouponStatusLogPOExample example);

    int updateByExample(@Param("record") CouponStatusLogPO record, @Param("example") CouponStatusLogPOExample example);

    int updateByPrimaryKeySelective(CouponStatusLogPO record);

    int updateByPrimaryKey(CouponStatusLogPO record);
}
