package com.quatatec.couponfacade.interfaces;

import com.quatatec.base.common.bean.ListResultBean;
import com.quatatec.couponfacade.models.bo.AvailableCouponDto;
import com.quatatec.couponfacade.models.bo.CertificateDto;
import com.quatatec.couponfacade.models.bo.CouponDetailsDto;
import com.quatatec.couponfacade.models.bo.RefundVoucherDto;
import com.quatatec.couponfacade.models.bo.VoucherIssuanceDto;
import com.quatatec.couponfacade.models.bo.YzCouponDefinitionRequest;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.VoucherIssuanceVo;
import com.quatatec.couponfacade.models.vo.VoucherVerificationVo;
import com.quatatec.couponservice.common.datavo.AvailableCouponVo;
import com.quatatec.couponservice.common.datavo.CertificateVo;
import com.quatatec.couponservice.common.datavo.CouponDetailsVo;
import com.quatatec.utils.responseinfo.ResponseData;

import java.util.List;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 有赞券对接接口。实现类（控制器）在类上声明 /youzan/coupon 前缀，这里声明各方法的 POST 路径，
 * Spring MVC 会沿用接口上的映射和 @RequestBody。
 */
public interface YouZanCouponServiceFeign {

    /**
     * 查询活动信息（券定义）
     */
    @PostMapping("/queryCouponDefinitionInfo")
    ResponseData<CouponDefinitionPOWithBLOBs> queryCouponDefinitionInfo(@RequestBody YzCouponDefinitionRequest couponDefinitionVo);

    /**
     * 下单前获取会员的可用券列表
     */
    @PostMapping("/queryCouponByYzOpenId")
    ResponseData<List<AvailableCouponDto>> queryCouponByYzOpenId(@RequestBody AvailableCouponVo availableCouponVo);

    /**
     * 查询买家优惠凭证列表
     */
    @PostMapping("/queryCertificateByYzOpenId")
    ListResultBean<CertificateDto> queryCertificateByYzOpenId(@RequestBody CertificateVo certificateVo);

    /**
     * 查询凭证详情
     */
    @PostMapping("/queryCouponInfo")
    ResponseData<CouponDetailsDto> queryCouponInfo(@RequestBody CouponDetailsVo queryCouponInfoVo);

    /**
     * 凭证发放
     */
    @PostMapping("/sendCoupon")
    ResponseData<VoucherIssuanceDto> sendCoupon(@RequestBody VoucherIssuanceVo param);

    /**
     * 退还凭证（核销冲正）
     */
    @PostMapping("/reversal")
    ResponseData<RefundVoucherDto> reversal(@RequestBody VoucherVerificationVo param);
}
