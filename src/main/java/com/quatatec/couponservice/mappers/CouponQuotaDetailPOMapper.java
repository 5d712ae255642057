/*
 * Defines MyBatis access to CouponQuotaDetailPO records. It has the generated CRUD calls by key or
 * CouponQuotaDetailPOExample criteria, plus named queries that filter by a CouponQuotaDetailVO and
 * a bulk insert. The staff query returns CouponQuotaDetailRespVO rows shaped for a response rather
 * than stored records.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponQuotaDetailPO;
import com.quatatec.couponfacade.models.po.CouponQuotaDetailPOExample;
import com.quatatec.couponfacade.models.vo.CouponQuotaDetailRespVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDetailVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponQuotaDetailPOMapper {
    long countByExample(CouponQuotaDetailPOExample example);

    int deleteByExample(CouponQuotaDetailPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponQuotaDetailPO record);

    int insertSelective(CouponQuotaDetailPO record);

    List<CouponQuotaDetailPO> selectByExampleWithBlobs(CouponQuotaDetailPOExample example);

    List<CouponQuotaDetailPO> selectByExample(CouponQuotaDetailPOExample example);

    CouponQuotaDetailPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponQuotaDetailPO record, @Param("example") CouponQuotaDetailPOExample example);

    int updateByExampleWithBlobs(@Param("record") CouponQuotaDetailPO record, @Param("example") CouponQuotaDetailPOExample example);

    int updateByExample(@Param("record") CouponQuotaDetailPO record, @Param("example") CouponQuotaDetailPOExample example);

    int updateByPrimaryKeySelective(CouponQuotaDetailPO record);

    int updateByPrimaryKeyWithBlobs(CouponQuotaDetailPO record);

    int updateByPrimaryKey(CouponQuotaDetailPO record);

    /**
     * The filter object is reachable in the SQL as vo, and which of its fields narrow the result
     * is decided by the mapped statement.
     */
    List<CouponQuotaDetailPO> findCouponQuotaDetailPoByConditions(@Param("vo") CouponQuotaDetailVO vo);

    /**
     * Takes the same vo filter and returns the same record type as
     * findCouponQuotaDetailPoByConditions, and its mapped statement sets how the results differ.
     */
    List<CouponQuotaDetailPO> findCouponQuotaDetailPoByConditionsall(@Param("vo")CouponQuotaDetailVO vo);

    List<CouponQuotaDetailRespVO> getCouponQuotaListForStaff(@Param("vo") CouponQuotaDetailVO vo);
    /**
     * Inserts the whole list in one call, with the elements reachable in the SQL as list, and
     * returns no row count.
     */
    void batchInsert(@Param("list") List<CouponQuotaDetailPO> list);
}
