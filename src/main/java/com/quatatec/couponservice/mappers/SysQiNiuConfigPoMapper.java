/*
 * Declares the MyBatis mapper for SysQiNiuConfigPo rows: the standard count, delete, select,
 * insert and update operations by SysQiNiuConfigPoExample criteria or by a Long id. It carries
 * QuarantineAnnotation.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.SysQiNiuConfigPo;
import com.quatatec.couponfacade.models.po.SysQiNiuConfigPoExample;
import com.quatatec.utils.tenant.QuarantineAnnotation;

import java.util.List;

import org.apache.ibatis.annotations.Param;

@QuarantineAnnotation
public interface SysQiNiuConfigPoMapper {
    /**
     * Returns int, unlike the long count used by most mappers here, so results are limited to
     * Integer.MAX_VALUE.
     */
    int countByExample(SysQiNiuConfigPoExample example);

    int deleteByExample(SysQiNiuConfigPoExample example);

    int deleteByPrimaryKey(Long id);

    int insert(SysQiNiuConfigPo record);

    int insertSelective(SysQiNiuConfigPo record);

    List<SysQiNiuConfigPo> selectByExample(SysQiNiuConfigPoExample example);

    SysQiNiuConfigPo selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") SysQiNiuConfigPo record, @Param("example") SysQiNiuConfigPoExample example);

    int updateByExample(@Param("record") SysQiNiuConfigPo record, @Param("example") SysQiNiuConfigPoExample example);

    int updateByPrimaryKeySelective(SysQiNiuConfigPo record);

    int updateByPrimaryKey(SysQiNiuConfigPo record);
}
