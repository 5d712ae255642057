/*
 * Declares MyBatis mapper operations on stored CouponIssueBatchPO records, each bound to a mapped
 * SQL statement of the same id. Calls either match by primary key or by criteria built in a
 * CouponIssueBatchPOExample.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponIssueBatchPO;
import com.quatatec.couponfacade.models.po.CouponIssueBatchPOExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponIssueBatchPOMapper {
    long countByExample(CouponIssueBatchPOExample example);

    int deleteByExample(CouponIssueBatchPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponIssueBatchPO record);

    int insertSelective(CouponIssueBatchPO record);

    List<CouponIssueBatchPO> selectByExample(CouponIssueBatchPOExample example);

    CouponIssueBatchPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponIssueBatchPO record, @Param("example") CouponIssueBatchPOExample example);

    int updateByExample(@Param("record") CouponIssueBatchPO record, @Param("example") CouponIssueBatchPOExample example);

    int updateByPrimaryKeySelective(CouponIssueBatchPO record);

    int updateByPrimaryKey(CouponIssueBatchPO record);
}
