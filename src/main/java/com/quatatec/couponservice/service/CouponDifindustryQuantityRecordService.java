/*
 * Declares the quantity-record operations for cross-industry coupons. These cover reading a record
 * by manual id, adding or updating records, adding quantity, and reading surplus quantities for a
 * list.
 */
package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.po.CouponDifindustryQuantityRecordPO;
import com.quatatec.couponfacade.models.po.CouponDifindustrySendDetailPO;
import com.quatatec.couponfacade.models.vo.CouponDefinitionVO;
import com.quatatec.couponfacade.models.vo.CouponDifindustryQuantityRecordVO;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.utils.tokens.SysAccountPO;

import java.util.List;

public interface CouponDifindustryQuantityRecordService {
    /**
     * Requires the caller's account as well as the manual id.
     */
    public ResponseData<CouponDifindustryQuantityRecordVO> selectByManualId(Long couponManualId, SysAccountPO loginInfo);


    /**
     * Overload keyed by manual id and member code; the other overload takes a definition VO. Both
     * return the send details they produce.
     */
    ResponseData<List<CouponDifindustrySendDetailPO>> addOrUpdateCouponDifindustryQuantityRecord(Long couponManualId, String memberCode);

    ResponseData<List<CouponDifindustrySendDetailPO>> addOrUpdateCouponDifindustryQuantityRecord(CouponDefinitionVO couponDefinitionVO);

    /**
     * Takes a record PO and hands back a record PO inside ResponseData.
     */
    ResponseData<CouponDifindustryQuantityRecordPO> addAuantityByManualId(CouponDifindustryQuantityRecordPO couponDifindustryQuantityRecordPO);

    /**
     * Takes a list of definition VOs and returns a list of the same type, so results come back on
     * definition objects.
     */
    ResponseData<List<CouponDefinitionVO>> getSurplusQuantityByList(List<CouponDefinitionVO> couponDefinitionVOList);
}
