/*
 * Builds coupon-usage statistics for an integral activity from three CouponEntityPOMapper queries:
 * users, cash, and coupon counts. The count query runs twice, first with the request as given and
 * then with its couponStatus set to the used status. getIntegralActivityCouponAnalyse folds the
 * first row of each result into one response VO. getIntegralActivityCouponAnalyseSub matches every
 * row by exchange code into a map seeded from the request's exchange-code list. Both derive an
 * unused count and a usage rate rounded to two places, and both leave the caller's request with
 * couponStatus changed.
 */
package com.quatatec.couponservice.service.impl;

import com.alibaba.fastjson.JSON;
import com.quatatec.couponfacade.models.vo.GetIntegralActivityCouponAnalyseRequestVO;
import com.quatatec.couponfacade.models.vo.GetIntegralActivityCouponAnalyseResponseVO;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.mappers.CouponEntityPOMapper;
import com.quatatec.utils.responseinfo.ResponseData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class IntegralActivityServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(IntegralActivityServiceImpl.class);


    @Resource
    private CouponEntityPOMapper couponEntityPOMapper;

    public ResponseData getIntegralActivityCouponAnalyse(GetIntegralActivityCouponAnalyseRequestVO requestVO) {


        //返回vo

        ResponseData responseData = new ResponseData();
        GetIntegralActivityCouponAnalyseResponseVO responseVO = new GetIntegralActivityCouponAnalyseResponseVO();

        // Only the first row is read; an empty result leaves users unset rather than failing.
        List<GetIntegralActivityCouponAnalyseResponseVO> integralActivityCouponUserList = couponEntityPOMapper.getIntegralActivityCouponUser(requestVO);
        if (CollectionUtils.isNotEmpty(integralActivityCouponUserList)) {
            responseVO.setUsers(integralActivityCouponUserList.get(0).getUsers());
        }

        // Only cash is copied from this row, even though the query also returns other figures.
        List<GetIntegralActivityCouponAnalyseResponseVO> integralActivityCouponNumAndCashList = couponEntityPOMapper.getIntegralActivityCouponNumAndCash(requestVO);
        if (CollectionUtils.isNotEmpty(integralActivityCouponNumAndCashList)) {
            responseVO.setCash(integralActivityCouponNumAndCashList.get(0).getCash());
        }
        // This runs with the couponStatus the caller supplied, and the first row's usedNum is
        // treated as the total coupon count.
        List<GetIntegralActivityCouponAnalyseResponseVO> integralActivityCouponList = couponEntityPOMapper.getIntegralActivityCoupons(requestVO);

        // A zero or missing total returns early, which avoids the division below and leaves only
        // users and cash in the response.
        if (CollectionUtils.isEmpty(integralActivityCouponList) || integralActivityCouponList.get(0).getUsedNum() == 0) {


            responseData.setData(responseVO);
            return responseData;
        }
        BigDecimal all = new BigDecimal(integralActivityCouponList.get(0).getUsedNum());
        responseVO.setChangeNum(all.longValue());
        // Reusing the same request with the used status makes the second query count only used
        // coupons, so this must run after the total query above.
        requestVO.setCouponStatus(SystemConstants.COUPON_STATUS_USED);
        List<GetIntegralActivityCouponAnalyseResponseVO> integralActivityCouponUsedList = couponEntityPOMapper.getIntegralActivityCoupons(requestVO);
        // With no used coupons, every coupon counts as unused, and usedNum and userRate stay
        // unset.
        if (CollectionUtils.isEmpty(integralActivityCouponUsedList) || integralActivityCouponUsedList.get(0).getUsedNum() == 0) {
            responseVO.setUnUsedNum(all.longValue());
            responseData.setData(responseVO);
            return responseData;
        }

        BigDecimal usedNum = new BigDecimal(integralActivityCouponUsedList.get(0).getUsedNum());

        responseVO.setUsedNum(usedNum.longValue());
        responseVO.setUnUsedNum(all.subtract(usedNum).longValue());
        // For example, 3 used out of 8 gives unUsedNum 5 and a rate of 0.375, which HALF_UP rounds
        // to 0.38.
        responseVO.setUserRate(usedNum.divide(all, 2, RoundingMode.HALF_UP));
        log.info("IntegralActivityServiceImpl#getIntegralActivityCouponAnalyse#user:{}", responseVO);

        responseData.setData(responseVO);
        return responseData;


    }

    /**
     * Same figures as above, but computed per exchange code and returned as a map keyed by that
     * code.
     */
    public ResponseData<Map<String, GetIntegralActivityCouponAnalyseResponseVO>> getIntegralActivityCouponAnalyseSub(GetIntegralActivityCouponAnalyseRequestVO requestVO) {
        //默认返回值处理
        Map<String, GetIntegralActivityCouponAnalyseResponseVO> responseVOMap = new HashMap<>();
        // Seeding guarantees that each requested code has an entry even when no query returns a
        // row for it; a duplicate code collapses into one entry.
        requestVO.getExchangeNoList().forEach(item -> {
            GetIntegralActivityCouponAnalyseResponseVO getIntegralActivityCouponAnalyseResponseVO = new GetIntegralActivityCouponAnalyseResponseVO();
            getIntegralActivityCouponAnalyseResponseVO.setExchangeCode(item);
            responseVOMap.put(item, getIntegralActivityCouponAnalyseResponseVO);
        });

        List<GetIntegralActivityCouponAnalyseResponseVO> integralActivityCouponUserList = couponEntityPOMapper.getIntegralActivityCouponUser(requestVO);
        log.info("2:{}", JSON.toJSONString(integralActivityCouponUserList));

        if (CollectionUtils.isNotEmpty(integralActivityCouponUserList)) {
            integralActivityCouponUserList.forEach(item -> {
                // Rows whose exchange code was not requested find no entry and are dropped.
                GetIntegralActivityCouponAnalyseResponseVO temp = responseVOMap.get(item.getExchangeCode());
                if (temp != null) {
                    temp.setUsers(item.getUsers());
                }
            });
        }

        List<GetIntegralActivityCouponAnalyseResponseVO> integralActivityCouponNumAndCashList = couponEntityPOMapper.getIntegralActivityCouponNumAndCash(requestVO);
        if (CollectionUtils.isNotEmpty(integralActivityCouponNumAndCashList)) {
            integralActivityCouponNumAndCashList.forEach(item -> {
                GetIntegralActivityCouponAnalyseResponseVO temp = responseVOMap.get(item.getExchangeCode());
                if (temp != null) {
                    temp.setCash(item.getCash());
                }
            });

        }
        //所有的优惠券数量
        List<GetIntegralActivityCouponAnalyseResponseVO> integralActivityCouponList = couponEntityPOMapper.getIntegralActivityCoupons(requestVO);
        if (CollectionUtils.isNotEmpty(integralActivityCouponList)) {
            integralActivityCouponList.forEach(item -> {
                GetIntegralActivityCouponAnalyseResponseVO temp = responseVOMap.get(item.getExchangeCode());
                if (temp != null) {
                    // The unfiltered count fills both changeNum and total, and the loop below
                    // divides by total.
                    temp.setChangeNum(item.getUsedNum());
                    temp.setTotal(item.getUsedNum());
                }

            });
        }

        //已使用的优惠券数量
        requestVO.setCouponStatus(SystemConstants.COUPON_STATUS_USED);
        // The status was switched to used just above, so this query yields used counts per code,
        // overwriting the status the caller sent.
        List<GetIntegralActivityCouponAnalyseResponseVO> integralActivityCouponUsedList = couponEntityPOMapper.getIntegralActivityCoupons(requestVO);
        if (CollectionUtils.isNotEmpty(integralActivityCouponUsedList)) {
            integralActivityCouponUsedList.forEach(item -> {
                GetIntegralActivityCouponAnalyseResponseVO temp = responseVOMap.get(item.getExchangeCode());
                if (temp != null) {
                    temp.setUsedNum(item.getUsedNum());
                }

            });
        }
        log.info("IntegralActivityServiceImpl#getIntegralActivityCouponAnalyseSub#beforeCal:{}", JSON.toJSONString(responseVOMap));
        // The list holds the same VO objects as the map, so the updates below show up in
        // responseVOMap.
        List<GetIntegralActivityCouponAnalyseResponseVO> calList = new ArrayList<>(responseVOMap.values());

        for (GetIntegralActivityCouponAnalyseResponseVO vo : calList) {
            // A zero total is skipped to avoid dividing by zero, leaving unUsedNum and userRate
            // unset for that code.
            if (vo.getTotal() == 0) {
                continue;
            }

            if (vo.getUsedNum() == 0) {
                vo.setUnUsedNum(vo.getTotal());
                continue;
            }
            //已使
            BigDecimal usedNum = new BigDecimal(vo.getUsedNum());
            //总
            BigDecimal all = new BigDecimal(vo.getTotal());
            vo.setUnUsedNum(all.subtract(usedNum).longValue());
            // For example, used 1 of total 4 gives unUsedNum 3 and a rate of 0.25.
            vo.setUserRate(usedNum.divide(all, 2, RoundingMode.HALF_UP));

        }
        log.info("IntegralActivityServiceImpl#getIntegralActivityCouponAnalyseSub#afterCal:{}", JSON.toJSONString(responseVOMap));
        ResponseData<Map<String, GetIntegralActivityCouponAnalyseResponseVO>> responseData = new ResponseData<>();
        responseData.setData(responseVOMap);


        return responseData;
    }
}
