/*
 * Declares the MyBatis mapper for RocketConfigPO rows, covering count, delete, select, insert and
 * update by RocketConfigPOExample criteria or by primary key. It is marked with
 * QuarantineAnnotation, and its key type is Integer rather than Long.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.RocketConfigPO;
import com.quatatec.couponfacade.models.po.RocketConfigPOExample;
import com.quatatec.utils.tenant.QuarantineAnnotation;

import java.util.List;

import org.apache.ibatis.annotations.Param;

@QuarantineAnnotation
public interface RocketConfigPOMapper {
    long countByExample(RocketConfigPOExample example);

    int deleteByExample(RocketConfigPOExample example);

    int deleteByPrimaryKey(Integer id);

    int insert(RocketConfigPO record);

    int insertSelective(RocketConfigPO record);

    List<RocketConfigPO> selectByExample(RocketConfigPOExample example);

    /**
     * Takes an Integer key, not the Long used by most mappers here, so a caller holding a Long id
     * must convert it first.
     */
    RocketConfigPO selectByPrimaryKey(Integer id);

    int updateByExampleSelective(@Param("record") RocketConfigPO record, @Param("example") RocketConfigPOExample example);

    int updateByExample(@Param("record") RocketConfigPO record, @Param("example") RocketConfigPOExample example);

    int updateByPrimaryKeySelective(RocketConfigPO record);

    int updateByPrimaryKey(RocketConfigPO record);
}
