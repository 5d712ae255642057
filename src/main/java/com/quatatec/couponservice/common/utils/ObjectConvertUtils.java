package com.quatatec.couponservice.common.utils;

import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;

import java.util.Comparator;
import java.util.List;

/**
 * Orders the two lists of a failed batch (definitions and their send requests) the same way, by
 * coupon definition id ascending (missing ids last), so that element i of one belongs to element i
 * of the other.
 */
public class ObjectConvertUtils {

    private ObjectConvertUtils() {
    }

    public static <T extends CouponDefinitionPO> void sort(List<T> definitionList) {
        if (definitionList != null) {
            definitionList.sort(Comparator.comparing(CouponDefinitionPO::getCouponDefinitionId,
                    Comparator.nullsLast(Comparator.naturalOrder())));
        }
    }

    public static void sort2(List<SendCouponBatchRequestVO> requestList) {
        if (requestList != null) {
            requestList.sort(Comparator.comparing(SendCouponBatchRequestVO::getCouponDefinitionId,
                    Comparator.nullsLast(Comparator.naturalOrder())));
        }
    }
}
