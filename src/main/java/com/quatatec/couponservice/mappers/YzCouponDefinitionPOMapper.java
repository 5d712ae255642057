/*
 * Declares the MyBatis mapper for YzCouponDefinitionPO rows: count, delete, select, insert and
 * update by YzCouponDefinitionPOExample criteria or by a Long id. Unlike most mappers in this
 * package, it has no QuarantineAnnotation.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.YzCouponDefinitionPO;
import com.quatatec.couponfacade.models.po.YzCouponDefinitionPOExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface YzCouponDefinitionPOMapper {
    long countByExample(YzCouponDefinitionPOExample example);

    int deleteByExample(YzCouponDefinitionPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(YzCouponDefinitionPO record);

    int insertSelective(YzCouponDefinitionPO record);

    List<YzCouponDefinitionPO> selectByExample(YzCouponDefinitionPOExample example);

    /**
     * MyBatis returns null when no row matches and throws TooManyResultsException if the statement
     * yields more than one row.
     */
    YzCouponDefinitionPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") YzCouponDefinitionPO record, @Param("example") YzCouponDefinitionPOExample example);

    int updateByExample(@Param("record") YzCouponDefinitionPO record, @Param("example") YzCouponDefinitionPOExample example);

    int updateByPrimaryKeySelective(YzCouponDefinitionPO record);

    int updateByPrimaryKey(YzCouponDefinitionPO record);
}
