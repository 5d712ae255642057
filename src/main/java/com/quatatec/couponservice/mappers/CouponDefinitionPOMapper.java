package com.quatatec.couponservice.mappers;

import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOExample;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.YzCouponDefinitionPO;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface CouponDefinitionPOMapper {

    /**
     * Selective insert that keeps the couponDefinitionId it is given (definitions imported from
     * another system).
     */
    int insertSelectiveSyg(CouponDefinitionPOWithBLOBs record);

    List<CouponDefinitionPO> selectByExample(CouponDefinitionPOExample example);

    List<CouponDefinitionPOWithBLOBs> selectByExampleWithBLOBs(CouponDefinitionPOExample example);

    CouponDefinitionPOWithBLOBs selectByPrimaryKey(Long couponDefinitionId);

    /**
     * The offline organisation codes mapped to the company's online organisation, comma-joined;
     * null when there are none.
     */
    String selectOfflineOrgCodesByOnline(@Param("sysCompanyId") Long sysCompanyId,
                                         @Param("organizationCode") String organizationCode);

    /**
     * 券定义的有效有赞关联（t_yz_coupon_definition）；给了品牌时只取该品牌的关联。取最新一条，没有则 null。
     */
    YzCouponDefinitionPO selectYzCouponDefinition(@Param("couponDefinitionId") Long couponDefinitionId,
                                                  @Param("sysBrandId") Long sysBrandId);
}
