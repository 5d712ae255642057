/*
 * Declares the MyBatis mapper for DefDictionaryPO rows: count, delete, select, insert and update,
 * driven either by a DefDictionaryPOExample criteria object or by a Long primary key. Like the
 * other annotated mappers here, it is marked with QuarantineAnnotation.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.DefDictionaryPO;
import com.quatatec.couponfacade.models.po.DefDictionaryPOExample;
import com.quatatec.utils.tenant.QuarantineAnnotation;

import java.util.List;

import org.apache.ibatis.annotations.Param;

@QuarantineAnnotation
public interface DefDictionaryPOMapper {
    long countByExample(DefDictionaryPOExample example);

    int deleteByExample(DefDictionaryPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(DefDictionaryPO record);

    /**
     * Returns the affected row count that MyBatis reports for the insert, not a generated key.
     */
    int insertSelective(DefDictionaryPO record);

    List<DefDictionaryPO> selectByExample(DefDictionaryPOExample example);

    DefDictionaryPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") DefDictionaryPO record, @Param("example") DefDictionaryPOExample example);

    int updateByExample(@Param("record") DefDictionaryPO record, @Param("example") DefDictionaryPOExample example);

    int updateByPrimaryKeySelective(DefDictionaryPO record);

    int updateByPrimaryKey(DefDictionaryPO record);
}
