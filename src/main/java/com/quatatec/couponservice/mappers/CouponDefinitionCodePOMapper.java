/*
 * Reads and writes coupon code rows and also keeps a tally table, t_coupon_definition_code_count,
 * whose SQL is written inline here. The tally is keyed by sys_company_id, sys_brand_id,
 * coupon_definition_id and erp_coupon_definition_code. selectCountTable tells whether a row for
 * that key exists, insertCountTable creates one, and updateCountTable adds one to both its
 * counters. Handing codes out goes through selectNextUnusedCode, takeUnusedCode and
 * decreaseRemainingCount.
 */
package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponDefinitionCodePO;
import com.quatatec.couponfacade.models.po.CouponDefinitionCodePOExample;
import com.quatatec.couponfacade.models.vo.CouponDefinitionCodeQueryVO;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

public interface CouponDefinitionCodePOMapper {
    long countByExample(CouponDefinitionCodePOExample example);

    int deleteByExample(CouponDefinitionCodePOExample example);

    int deleteByPrimaryKey(Long id);

    int insert(CouponDefinitionCodePO record);

    int insertSelective(CouponDefinitionCodePO record);

    List<CouponDefinitionCodePO> selectByExample(CouponDefinitionCodePOExample example);

    CouponDefinitionCodePO selectByPrimaryKey(Long id);

    int updateByExampleSelective(@Param("record") CouponDefinitionCodePO record, @Param("example") CouponDefinitionCodePOExample example);

    int updateByExample(@Param("record") CouponDefinitionCodePO record, @Param("example") CouponDefinitionCodePOExample example);

    int updateByPrimaryKeySelective(CouponDefinitionCodePO record);

    int updateByPrimaryKey(CouponDefinitionCodePO record);


    /**
     * With three arguments and no Param names, MyBatis exposes them to the statement by position
     * (arg0 or param1 and so on) unless the build keeps parameter names.
     */
    List<CouponDefinitionCodePO> findCouponCode(CouponDefinitionCodeQueryVO queryVO, Long start, Long end);

    List<CouponDefinitionCodePO> selectByExampleCode(CouponDefinitionCodePOExample example);

    /**
     * Counts tally rows for the four-column key; because the WHERE uses '=', a null key field
     * matches no row and the result is 0.
     */
    @Select("select count(1) from t_coupon_definition_code_count where sys_company_id= #{param.sysCompanyId} "+
            "and sys_brand_id =#{param.sysBrandId} "+
            "and coupon_definition_id = #{param.couponDefinitionId} "+
            "and erp_coupon_definition_code = #{param.erpCouponDefinitionCode}")
    int selectCountTable(@Param("param")CouponDefinitionCodePO couponDefinitionCodePO);

    /**
     * coupon_count and remaining_count are not listed, so a new tally row takes their column
     * defaults; it is later found by the same four key columns that selectCountTable and
     * updateCountTable filter on.
     */
    @Insert("insert into t_coupon_definition_code_count(sys_company_id,sys_brand_id,coupon_definition_id,coupon_name,preferential_type," +
            "erp_coupon_definition_code, create_date)" +
            " values(#{param.sysCompanyId},#{param.sysBrandId},#{param.couponDefinitionId},#{param.couponName},#{param.preferentialType}," +
            " #{param.erpCouponDefinitionCode},#{param.createDate})")
    int insertCountTable(@Param("param")CouponDefinitionCodePO couponDefinitionCodePO);

    /**
     * Adds one to coupon_count and remaining_count together on each matching row and returns how
     * many rows changed, 0 when no tally row exists for the key yet; e.g. counts of 5 and 3 become
     * 6 and 4.
     */
    @Update("update t_coupon_definition_code_count set coupon_count =coupon_count+1,remaining_count =remaining_count+1" +
            " where sys_company_id= #{param.sysCompanyId} " +
            "and sys_brand_id =#{param.sysBrandId} " +
            "and coupon_definition_id = #{param.couponDefinitionId} " +
            "and erp_coupon_definition_code = #{param.erpCouponDefinitionCode}")
    int updateCountTable(@Param("param")CouponDefinitionCodePO couponDefinitionCodePO);

    /**
     * The new count is a primitive int and cannot be null, while the brand and company ids are
     * boxed Longs; like findCouponCode, its arguments carry no Param names.
     */
    int updateRemainingCount(int couponCount, Long sysBrandId, Long sysCompanyId);
    @Deprecated
    List<CouponDefinitionCodePO> findCountTable(CouponDefinitionCodeQueryVO vo, Long start, Long end);

    /**
     * Takes the same arguments as the deprecated findCountTable, so a caller moves over by
     * changing only the method name.
     */
    List<CouponDefinitionCodePO> findCountTableNew(CouponDefinitionCodeQueryVO vo, Long start, Long end);

    /**
     * The oldest valid, unused (use_status 0) imported code of the definition in the brand; null
     * when none is left (CouponManualServiceImpl.getCouponCodeWithPwd).
     */
    CouponDefinitionCodePO selectNextUnusedCode(@Param("couponDefinitionId") Long couponDefinitionId,
                                                @Param("sysBrandId") Long sysBrandId);

    /**
     * Marks the code used (use_status 1) if it still is unused; 1 when this call took it.
     */
    int takeUnusedCode(@Param("couponDefinitionCodeId") Long couponDefinitionCodeId);

    /**
     * One code of the definition in the brand handed out: its tally row's remaining_count - 1.
     */
    int decreaseRemainingCount(@Param("couponDefinitionId") Long couponDefinitionId,
                               @Param("sysBrandId") Long sysBrandId);
}
