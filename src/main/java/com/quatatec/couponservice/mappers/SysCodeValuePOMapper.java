/*
 * Declares the MyBatis mapper for SysCodeValuePO rows: count, delete, select, insert and update by
 * SysCodeValuePOExample criteria or by an Integer primary key. The interface is marked with
 * QuarantineAnnotation, like most mappers in this package.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.SysCodeValuePO;
import com.quatatec.couponfacade.models.po.SysCodeValuePOExample;
import com.quatatec.utils.tenant.QuarantineAnnotation;

import java.util.List;

import org.apache.ibatis.annotations.Param;

@QuarantineAnnotation
public interface SysCodeValuePOMapper {
    long countByExample(SysCodeValuePOExample example);

    int deleteByExample(SysCodeValuePOExample example);

    /**
     * Returns the deleted row count, so zero means no row had that id; no exception signals the
     * miss.
     */
    int deleteByPrimaryKey(Integer id);

    int insert(SysCodeValuePO record);

    int insertSelective(SysCodeValuePO record);

    List<SysCodeValuePO> selectByExample(SysCodeValuePOExample example);

    SysCodeValuePO selectByPrimaryKey(Integer id);

    int updateByExampleSelective(@Param("record") SysCodeValuePO record, @Param("example") SysCodeValuePOExample example);

    int updateByExample(@Param("record") SysCodeValuePO record, @Param("example") SysCodeValuePOExample example);

    int updateByPrimaryKeySelective(SysCodeValuePO record);

    int updateByPrimaryKey(SysCodeValuePO record);
}
