/*
 * Reads and writes coupon definition money rows through MyBatis, using Example criteria for bulk
 * operations and the Long id for single rows.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponDefinitionMoneyPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionMoneyPOExample;
import com.quatatec.utils.tenant.QuarantineAnnotation;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Unlike the other mappers in this set, this interface carries QuarantineAnnotation at the type
 * level.
 */
@QuarantineAnnotation
public interface CouponDefinitionMoneyPOMapper {
    long countByExample(CouponDefinitionMoneyPOExample example);

    int deleteByExample(CouponDefinitionMoneyPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponDefinitionMoneyPO record);

    int insertSelective(CouponDefinitionMoneyPO record);

    List<CouponDefinitionMoneyPO> selectByExample(CouponDefinitionMoneyPOExample example);

    /**
     * Returns null when no row has the given id, as MyBatis does for a single-object select that
     * finds nothing.
     */
    CouponDefinitionMoneyPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponDefinitionMoneyPO record, @Param("example") CouponDefinitionMoneyPOExample example);

    int updateByExample(@Param("record") CouponDefinitionMoneyPO record, @Param("example") CouponDefinitionMoneyPOExample example);

    int updateByPrimaryKeySelective(CouponDefinitionMoneyPO record);

    int updateByPrimaryKey(CouponDefinitionMoneyPO record);
}
