/*
 * Declares the MyBatis mapper for RocketLogPO rows: the standard count, delete, select, insert and
 * update operations by RocketLogPOExample criteria or by a Long id, under QuarantineAnnotation.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.RocketLogPO;
import com.quatatec.couponfacade.models.po.RocketLogPOExample;
import com.quatatec.utils.tenant.QuarantineAnnotation;

import java.util.List;

import org.apache.ibatis.annotations.Param;

@QuarantineAnnotation
public interface RocketLogPOMapper {
    long countByExample(RocketLogPOExample example);

    int deleteByExample(RocketLogPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(RocketLogPO record);

    int insertSelective(RocketLogPO record);

    List<RocketLogPO> selectByExample(RocketLogPOExample example);

    RocketLogPO selectByPrimaryKey(Long id);

    /**
     * Returns the number of rows the update changed, which is zero when no row matches the
     * example.
     */
    int updateByExampleSelective(@Param("record") RocketLogPO record, @Param("example") RocketLogPOExample example);

    int updateByExample(@Param("record") RocketLogPO record, @Param("example") RocketLogPOExample example);

    int updateByPrimaryKeySelective(RocketLogPO record);

    int updateByPrimaryKey(RocketLogPO record);
}
