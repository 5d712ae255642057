/*
 * Declares the MyBatis mapper for CouponRecordPO rows. Besides the standard criteria and
 * primary-key methods, it pairs each custom list query with a count query that takes the same
 * arguments: company id, brand id, transfer flag and type, or a CouponRecordRequestVO bound as vo.
 * A caller can therefore fetch a page and its total from one set of filters.
 * getRecordListByFromAndTo adds from and to as separately named parameters beside the same vo.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponRecordPO;
import com.quatatec.couponfacade.models.po.CouponRecordPOExample;
import com.quatatec.couponfacade.models.vo.CouponRecordRequestVO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponRecordPOMapper {
    /**
     * Returns a primitive long, while the custom count methods below return a boxed Long.
     */
    long countByExample(CouponRecordPOExample example);

    int deleteByExample(CouponRecordPOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponRecordPO record);

    int insertSelective(CouponRecordPO record);

    List<CouponRecordPO> selectByExample(CouponRecordPOExample example);

    CouponRecordPO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponRecordPO record, @Param("example") CouponRecordPOExample example);

    int updateByExample(@Param("record") CouponRecordPO record, @Param("example") CouponRecordPOExample example);

    int updateByPrimaryKeySelective(CouponRecordPO record);

    int updateByPrimaryKey(CouponRecordPO record);

    /**
     * 获取指定企业下的未被同步的数据
     */
    List<CouponRecordPO> selectByTypeAndTransfer(@Param("sysCompanyId")Long sysCompanyId, @Param("sysBrandId") Long sysBrandId,@Param("transfer") String transfer,@Param("type") Integer type);

    /**
     * 获取指定企业下的未被同步的数据总数
     */
    Long selectByTypeAndTransferCount(@Param("sysCompanyId")Long sysCompanyId,@Param("sysBrandId") Long sysBrandId,@Param("transfer") String transfer,@Param("type") Integer type);

    /**
     * 获取指定品牌下的源数据
     */
    List<CouponRecordPO> getByTypeAndTransfer(@Param("sysCompanyId")Long sysCompanyId, @Param("sysBrandId") Long sysBrandId,@Param("transfer") String transfer,@Param("type") Integer type);

    /**
     * 获取指定品牌下的源数据总数
     */
    Long getByTypeAndTransferCount(@Param("sysCompanyId")Long sysCompanyId,@Param("sysBrandId") Long sysBrandId,@Param("transfer") String transfer,@Param("type") Integer type);

    /**
     * 根据查询条件查询卡券记录
     */
    List<CouponRecordPO> getRecordList(@Param("vo") CouponRecordRequestVO requestVO);

    /**
     * 根据查询条件查询卡券记录数量
     */
    Long getRecordListCount(@Param("vo") CouponRecordRequestVO requestVO);

    /**
     * 根据查询条件查询 from 到 to 区间内的卡券记录
     */
    List<CouponRecordPO> getRecordListByFromAndTo(@Param("vo") CouponRecordRequestVO requestVO,@Param("from") Long from,@Param("to") Long to);
}
