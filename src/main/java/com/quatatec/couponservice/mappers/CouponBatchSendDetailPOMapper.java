/*
 * Reads and writes batch-send detail rows through MyBatis, which binds each method to the mapped
 * statement with its name: an Example object carries criteria for bulk count, select, update and
 * delete, and the Long id addresses one row.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponBatchSendDetailPO;
import com.quatatec.couponfacade.models.po.CouponBatchSendDetailPOExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponBatchSendDetailPOMapper {
    long countByExample(CouponBatchSendDetailPOExample example);

    int deleteByExample(CouponBatchSendDetailPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponBatchSendDetailPO record);

    int insertSelective(CouponBatchSendDetailPO record);

    List<CouponBatchSendDetailPO> selectByExample(CouponBatchSendDetailPOExample example);

    CouponBatchSendDetailPO selectByPrimaryKey(Long id);

    /**
     * Both arguments are named by Param, so the statement reads new values as record.* and
     * criteria as example.*; the int is the affected row count.
     */
    int updateByExampleSelective(@Param("record") CouponBatchSendDetailPO record, @Param("example") CouponBatchSendDetailPOExample example);

    int updateByExample(@Param("record") CouponBatchSendDetailPO record, @Param("example") CouponBatchSendDetailPOExample example);

    int updateByPrimaryKeySelective(CouponBatchSendDetailPO record);

    int updateByPrimaryKey(CouponBatchSendDetailPO record);
}
