/*
 * Declares the contract for cross-industry coupon quotas. The calls that change data (save or
 * update, status change, staff detail export) also take the acting SysAccountPo, while the reads
 * take only a request VO or a quota id. Paged results use the utils PageInfo, not the PageHelper
 * one used by the other services here.
 */
package com.quatatec.couponservice.service;

import com.quatatec.centerstageservice.models.po.SysAccountPo;
import com.quatatec.couponfacade.models.po.CouponQuotaDetailPO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandReqVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandRespVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandSaveVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandUpdateReqVO;
import com.quatatec.couponfacade.models.vo.CouponQuoteDifferentBrandDetailRespVO;
import com.quatatec.couponfacade.models.vo.StaffCouponQuotaDifferentBrandDetailReqVO;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;

/**
 * 异业券配额：保存/修改、列表、详情、员工配额明细及导出、状态修改与释放。
 */
public interface CouponQuotaDifferentBrandService {

    ResponseData<Long> saveOrUpdate(CouponQuotaDifferentBrandSaveVO po, SysAccountPo accountPo);

    ResponseData<PageInfo<CouponQuotaDifferentBrandRespVO>> getCouponQuotaDifferentBrandList(CouponQuotaDifferentBrandReqVO reqVO);

    ResponseData<CouponQuoteDifferentBrandDetailRespVO> getCouponQuotaDifferentBrandDetail(Long couponQuotaId);

    /**
     * Staff quota detail rows come back as CouponQuotaDetailPO itself rather than a response VO,
     * and the export below takes the same request VO.
     */
    ResponseData<PageInfo<CouponQuotaDetailPO>> getStaffCouponQuotaDifferentBrandDetail(StaffCouponQuotaDifferentBrandDetailReqVO reqVO);

    ResponseData<Boolean> exportStaffQuotaDetailList(StaffCouponQuotaDifferentBrandDetailReqVO vo, SysAccountPo accountPo);

    ResponseData<String> updateStatus(CouponQuotaDifferentBrandUpdateReqVO reqVO, SysAccountPo accountPo);

    /**
     * The only method here that is not wrapped in ResponseData, so a caller gets neither a result
     * nor an error code back from the release.
     */
    void releaseDifindustryCouponQuantity(Long couponQuotaId);
}
