package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponQuotaPO;
import com.quatatec.couponfacade.models.po.CouponQuotaPOExample;

import java.util.List;

/**
 * Mapper for the guide coupon quota table (t_coupon_quota); SQL in mapper/CouponQuotaPOMapper.xml.
 */
public interface CouponQuotaPOMapper {
    /**
     * Inserts the non-null fields and writes the generated couponQuotaId back onto the record.
     */
    int insertSelective(CouponQuotaPO record);

    List<CouponQuotaPO> selectByExample(CouponQuotaPOExample example);

    /**
     * Returns null when no row has this id.
     */
    CouponQuotaPO selectByPrimaryKey(Long couponQuotaId);

    /**
     * Updates the non-null fields of the row with the record's couponQuotaId.
     */
    int updateByPrimaryKeySelective(CouponQuotaPO record);
}
