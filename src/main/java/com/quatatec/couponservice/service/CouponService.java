package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.vo.CouponListByMemberCodeRequestVO;
import com.quatatec.couponfacade.models.vo.CouponReversalRequestVO;
import com.quatatec.couponservice.common.datavo.CouponCancelUseYzVo;
import com.quatatec.utils.responseinfo.ResponseData;

/**
 * 券核销冲正、有赞退还凭证、注册发放异业券。
 */
public interface CouponService {

    /**
     * 门店核销冲正：企业、品牌、券号对应的已核销券恢复为未使用，清空核销信息并记录冲正。
     */
    ResponseData<Object> reversal(CouponReversalRequestVO couponReversalRequestVO);

    /**
     * 有赞退还凭证：有赞店铺品牌下、该手机号会员的已核销券恢复为未使用；券不存在或未核销时返回 FAILED 及原因。
     */
    ResponseData<Object> cancelUse(CouponCancelUseYzVo couponCancelUseYzVo);

    /**
     * 会员注册/绑定时把其他品牌持有的异业券转给该会员。
     */
    ResponseData<Boolean> registerSendDifindustryCoupon(CouponListByMemberCodeRequestVO vo);
}
