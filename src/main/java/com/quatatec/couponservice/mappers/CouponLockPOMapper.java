/*
 * Gives MyBatis access to stored CouponLockPO records: count, select, insert, update and delete,
 * either by primary key or by criteria held in a CouponLockPOExample.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponLockPO;
import com.quatatec.couponfacade.models.po.CouponLockPOExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponLockPOMapper {
    long countByExample(CouponLockPOExample example);

    int deleteByExample(CouponLockPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponLockPO record);

    /**
     * By MyBatis Generator convention, Selective variants write only the non-null fields of the
     * record, while plain insert writes every column.
     */
    int insertSelective(CouponLockPO record);

    List<CouponLockPO> selectByExample(CouponLockPOExample example);

    CouponLockPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponLockPO record, @Param("example") CouponLockPOExample example);

    int updateByExample(@Param("record") CouponLockPO record, @Param("example") CouponLockPOExample example);

    int updateByPrimaryKeySelective(CouponLockPO record);

    int updateByPrimaryKey(CouponLockPO record);
}
