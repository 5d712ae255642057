// Stand-in for the ERP connector's Feign client (the real one is not available here).
package com.quatatec.connectorservice.interfaces.rpc;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

import com.quatatec.connectorservice.entity.Result;
import com.quatatec.connectorservice.entity.common.CouponBatchBindRequestVO;
import com.quatatec.connectorservice.entity.common.CouponBatchRequestVO;
import com.quatatec.connectorservice.entity.common.CouponBindRequestVO;
import com.quatatec.connectorservice.entity.common.CouponRequestVO;
import com.quatatec.couponfacade.models.vo.CouponStatusUpdateBatchRequestVO;

/**
 * Pushes coupons to the offline ERP. The ERP takes each coupon code once: a code it already has fails.
 * The batch calls answer each coupon's status in tData.
 */
@FeignClient(name = "connector", contextId = "connectorServiceFeign", path = "/connector")
public interface ConnectorServiceFeign {

    @PostMapping("/singlecoupon")
    Result<Object> singlecoupon(@RequestBody CouponRequestVO couponRequestVO);

    @PostMapping("/singleCouponBind")
    Result<Object> singleCouponBind(@RequestBody CouponBindRequestVO couponBindRequestVO);

    @PostMapping("/batchcouponsync")
    Result<CouponStatusUpdateBatchRequestVO> batchcouponsync(@RequestBody CouponBatchRequestVO couponBatchRequestVO);

    @PostMapping("/batchEmpCouponSync")
    Result<CouponStatusUpdateBatchRequestVO> batchEmpCouponSync(@RequestBody CouponBatchRequestVO couponBatchRequestVO);

    @PostMapping("/batchCouponBindSync")
    Result<CouponStatusUpdateBatchRequestVO> batchCouponBindSync(@RequestBody CouponBatchBindRequestVO couponBatchBindRequestVO);
}
