/*
 * Maps CouponOfflineBindPO records to SQL through MyBatis, by key or by CouponOfflineBindPOExample
 * criteria. The WithBlobs variants also read or write the large-object columns that the plain
 * calls skip, so a caller needing those columns must pick them.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponOfflineBindPO;
import com.quatatec.couponfacade.models.po.CouponOfflineBindPOExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponOfflineBindPOMapper {
    long countByExample(CouponOfflineBindPOExample example);

    int deleteByExample(CouponOfflineBindPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponOfflineBindPO record);

    int insertSelective(CouponOfflineBindPO record);

    /**
     * Use this instead of selectByExample when the returned records must carry their large-object
     * fields.
     */
    List<CouponOfflineBindPO> selectByExampleWithBlobs(CouponOfflineBindPOExample example);

    List<CouponOfflineBindPO> selectByExample(CouponOfflineBindPOExample example);

    CouponOfflineBindPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponOfflineBindPO record, @Param("example") CouponOfflineBindPOExample example);

    int updateByExampleWithBlobs(@Param("record") CouponOfflineBindPO record, @Param("example") CouponOfflineBindPOExample example);

    int updateByExample(@Param("record") CouponOfflineBindPO record, @Param("example") CouponOfflineBindPOExample example);

    int updateByPrimaryKeySelective(CouponOfflineBindPO record);

    /**
     * Unlike updateByPrimaryKey, this one also overwrites the large-object columns from the
     * record.
     */
    int updateByPrimaryKeyWithBlobs(CouponOfflineBindPO record);

    int updateByPrimaryKey(CouponOfflineBindPO record);
}
