/*
 * Reads and writes coupon entity extension property rows through MyBatis, using Example criteria
 * for bulk count, select, update and delete and the Long id for single rows.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponEntityExtendProperty;
import com.quatatec.couponfacade.models.po.CouponEntityExtendPropertyExample;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponEntityExtendPropertyMapper {
    long countByExample(CouponEntityExtendPropertyExample example);

    int deleteByExample(CouponEntityExtendPropertyExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponEntityExtendProperty record);

    int insertSelective(CouponEntityExtendProperty record);

    List<CouponEntityExtendProperty> selectByExample(CouponEntityExtendPropertyExample example);

    CouponEntityExtendProperty selectByPrimaryKey(Long id);

    /**
     * Record and example are Param-named so the statement can reference record.* and example.*; by
     * the generator's convention null fields of the record are left unchanged, unlike
     * updateByExample.
     */
    int updateByExampleSelective(@Param("record") CouponEntityExtendProperty record, @Param("example") CouponEntityExtendPropertyExample example);

    int updateByExample(@Param("record") CouponEntityExtendProperty record, @Param("example") CouponEntityExtendPropertyExample example);

    int updateByPrimaryKeySelective(CouponEntityExtendProperty record);

    int updateByPrimaryKey(CouponEntityExtendProperty record);
}
