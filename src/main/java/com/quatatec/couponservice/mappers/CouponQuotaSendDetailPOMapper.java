/*
 * Declares the MyBatis mapper for CouponQuotaSendDetailPO rows: count, delete, insert and update
 * by an Example criteria object or by a Long id, plus a lookup that maps a row found by id into
 * CouponQuotaSendDetailAppletVo. MyBatis binds each method to the mapped statement whose id
 * matches the method name, so renaming a method means renaming that statement too.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponQuotaSendDetailPO;
import com.quatatec.couponfacade.models.po.CouponQuotaSendDetailPOExample;
import com.quatatec.couponfacade.models.vo.CouponQuotaSendDetailAppletVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponQuotaSendDetailPOMapper {
    /**
     * Returns int, while most mappers here return long, so a count above Integer.MAX_VALUE cannot
     * be represented.
     */
    int countByExample(CouponQuotaSendDetailPOExample example);

    int deleteByExample(CouponQuotaSendDetailPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponQuotaSendDetailPO record);

    int insertSelective(CouponQuotaSendDetailPO record);

    List<CouponQuotaSendDetailPO> selectByExample(CouponQuotaSendDetailPOExample example);

    CouponQuotaSendDetailPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponQuotaSendDetailPO record, @Param("example") CouponQuotaSendDetailPOExample example);

    int updateByExample(@Param("record") CouponQuotaSendDetailPO record, @Param("example") CouponQuotaSendDetailPOExample example);

    int updateByPrimaryKeySelective(CouponQuotaSendDetailPO record);

    int updateByPrimaryKey(CouponQuotaSendDetailPO record);

    /**
     * 根据id查询卡券信息
     */
    CouponQuotaSendDetailAppletVo getCouponQuotaSendDetailAppletVoById(Long id);
}
