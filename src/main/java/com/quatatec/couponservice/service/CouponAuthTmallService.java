/*
 * Declares two lookups, each returning a String in ResponseData: one works from a coupon record,
 * the other from a manual activity.
 */
package com.quatatec.couponservice.service;

import com.quatatec.mktcenterservice.models.vo.ActivityManualVO;
import com.quatatec.mktcenterservice.models.vo.CouponRecordVO;
import com.quatatec.utils.responseinfo.ResponseData;

public interface CouponAuthTmallService {

    ResponseData<String> getTmallNick(CouponRecordVO couponRecordVO);

     ResponseData<String> getTaobaoName(ActivityManualVO activityManualVO);
}
