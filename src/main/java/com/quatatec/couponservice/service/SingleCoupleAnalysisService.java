package com.quatatec.couponservice.service;

import com.quatatec.couponfacade.models.bo.CouponPartBo;
import com.quatatec.utils.responseinfo.ResponseData;

/**
 * All three methods take a CouponPartBo and return a raw ResponseData, so the payload type is not
 * checked at compile time.
 */
public interface SingleCoupleAnalysisService {

    /**
     * @param brandCouponSurveyPart
     * @return ResponseData
     */
    ResponseData getCouponSurvey(CouponPartBo brandCouponSurveyPart);

    /**
     * 描述：  单一优惠券 已领取数
     * @param couponPartBo
     * @return ResponseData
     */
    ResponseData singleSaleNum(CouponPartBo couponPartBo);

    /**
    * 描述：  单一优惠券 发放渠道数
    * @param couponPartBo
    * @return ResponseData
    */
    ResponseData singleSendWayList(CouponPartBo couponPartBo);
}
