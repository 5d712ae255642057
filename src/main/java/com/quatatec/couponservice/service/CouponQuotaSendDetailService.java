/*
 * Declares queries over coupons sent against quotas. The paged list and its export share one
 * request VO, and the per-staff page and the per-staff count share another. Only the export also
 * takes the acting account, and its ResponseData carries no payload type.
 */
package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.vo.CouponQuotaSendDetailListRequestVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaSendDetailListResponseVO;
import com.quatatec.couponfacade.models.vo.StaffSendCouponCountResponseVO;
import com.quatatec.couponfacade.models.vo.StaffSendCouponListRequestVO;
import com.quatatec.couponfacade.models.vo.StaffSendCouponListResponseVO;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.utils.tokens.SysAccountPO;
import com.github.pagehelper.PageInfo;

/**
 * 配额发券明细：分页、导出、按员工分页与统计。
 */
public interface CouponQuotaSendDetailService {

    ResponseData<PageInfo<CouponQuotaSendDetailListResponseVO>> pageList(CouponQuotaSendDetailListRequestVO reqVO);

    ResponseData exportSendCouponList(CouponQuotaSendDetailListRequestVO reqVO, SysAccountPO sysAccountPO);

    ResponseData<PageInfo<StaffSendCouponListResponseVO>> pageListByStaffCode(StaffSendCouponListRequestVO reqVO);

    ResponseData<StaffSendCouponCountResponseVO> countSendCoupon(StaffSendCouponListRequestVO reqVO);
}
