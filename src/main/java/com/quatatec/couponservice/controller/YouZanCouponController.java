/*
 * Serves the Youzan-facing coupon endpoints under /youzan/coupon by turning this service's coupon
 * entities into the DTOs of the shared feign interface. The read endpoints query
 * CouponEntityService and map each entity the same way. Yuan amounts become fen, discounts are
 * multiplied by ten, internal status strings become Youzan codes 1, 2 or 3, and dates become
 * "yyyy-MM-dd HH:mm:ss" text. Redis is the shared state: coupon definitions are read by activity
 * id, and issuance consumes a coupon staged under a phone key, deleting it after building the
 * reply. Redemption is handed to StandardCouponService and reversal to CouponService, with their
 * outcome wrapped in Youzan success flags.
 */
package com.quatatec.couponservice.controller;

import com.alibaba.fastjson.JSON;
import com.quatatec.base.common.bean.ListResultBean;
import com.quatatec.couponfacade.interfaces.YouZanCouponServiceFeign;
import com.quatatec.couponfacade.models.bo.AvailableCouponDto;
import com.quatatec.couponfacade.models.bo.CertificateDto;
import com.quatatec.couponfacade.models.bo.CouponDetailsDto;
import com.quatatec.couponfacade.models.bo.RefundVoucherDto;
import com.quatatec.couponfacade.models.bo.VoucherIssuanceDto;
import com.quatatec.couponfacade.models.bo.VoucherVerificationDto;
import com.quatatec.couponfacade.models.bo.YzCouponDefinitionRequest;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponEntityYzDtoPO;
import com.quatatec.couponservice.common.datavo.AvailableCouponVo;
import com.quatatec.couponservice.common.datavo.CertificateVo;
import com.quatatec.couponservice.common.datavo.CouponDetailsVo;
import com.quatatec.couponfacade.models.vo.VoucherIssuanceVo;
import com.quatatec.couponfacade.models.vo.VoucherVerificationVo;
import com.quatatec.couponservice.common.constants.CurrencyEnum;
import com.quatatec.couponservice.common.datavo.CouponCancelUseYzVo;
import com.quatatec.couponservice.service.CouponEntityService;
import com.quatatec.couponservice.service.CouponService;
import com.quatatec.couponservice.service.StandardCouponService;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.utils.responseinfo.ResponseData;

import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.util.StopWatch;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * youZan优惠卷定义相关
 */
@RequestMapping("/youzan/coupon")
@RestController
public class YouZanCouponController implements YouZanCouponServiceFeign {
    private static final Logger log = LoggerFactory.getLogger(YouZanCouponController.class);

    @Autowired
    private CouponService couponService;

    @Autowired
    private StandardCouponService standardCouponService;

    @Autowired
    private CouponEntityService couponEntityService;

    /**
     * Holds two kinds of entries read here: definitions under a key built from the activity id,
     * and pending coupons under a key built from the phone. Each value is cast straight to a PO
     * type, so it must have been stored as that type or the cast throws.
     */
    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    /**
     * Reads only the cache and never falls back to another source. On a miss, get returns null and
     * the response simply wraps that null.
     */
    @ApiOperation(value = "4、查询活动信息 (券定义信息)", notes = "查询活动信息 (券定义信息)")
    @Override
    public ResponseData<CouponDefinitionPOWithBLOBs> queryCouponDefinitionInfo(@RequestBody @Valid YzCouponDefinitionRequest couponDefinitionVo) {
        log.info("yz_queryCouponDefinition:{}",couponDefinitionVo.toString());

        return new ResponseData<CouponDefinitionPOWithBLOBs>((CouponDefinitionPOWithBLOBs)redisTemplate.opsForValue().get("coupon:yz:getCouponDefinition:couponDefinitionId:" + couponDefinitionVo.getActivityId()));
    }

    @ApiOperation(value = "5、下单前置页获取可用券列表(获取会员的可用券列表)", notes = "下单前置页获取可用券列表(获取会员的可用券列表)")
    @Override
    public ResponseData<List<AvailableCouponDto>> queryCouponByYzOpenId(@RequestBody @Valid AvailableCouponVo availableCouponVo) {
        log.info("queryCouponDefinition {}",availableCouponVo.toString());
        StopWatch watch = new StopWatch();
        ResponseData<List<AvailableCouponDto>> responseData = new ResponseData<>();
        List<AvailableCouponDto> availableCouponDtos = new ArrayList<>();
        watch.start("查询券列表任务");
        // The third argument is the status slot, which in queryCertificateByYzOpenId receives
        // toBzCouponStatus output. Here it is fixed at 20, which toYzCouponStatus maps back to
        // Youzan 1. The next two arguments sit where that method passes page number and size. Null
        // means no activity filter.
        List<CouponEntityYzDtoPO> resultBeans = couponEntityService.findCouponByMemberCode(availableCouponVo.getKdtId().toString(),availableCouponVo.getYzOpenId(),20,1,20,null);
        // A null or empty result still produces a success response, with an empty list as its
        // data.
        if(resultBeans!=null&&resultBeans.size()>0){
            for(CouponEntityYzDtoPO couponEntityPO:resultBeans){
                AvailableCouponDto availableCouponDto=new AvailableCouponDto();
                availableCouponDto.setId(couponEntityPO.getCouponEntityId());
                // Definition ids are stored as strings. A non-numeric id throws
                // NumberFormatException, and nothing here catches it.
                availableCouponDto.setActivityId(Long.parseLong(couponEntityPO.getCouponDefinitionId()));
                availableCouponDto.setPreferentialMode(couponEntityPO.getPreferentialType());
                //有赞 单位（分） 会员单位（元）
                if(Long.valueOf(1).equals(couponEntityPO.getPreferentialType())){
                    availableCouponDto.setValue(couponEntityPO.getMoney().multiply(new BigDecimal(100)).longValue());
                }else if(Long.valueOf(2).equals(couponEntityPO.getPreferentialType())){
                    // Type 2 is a discount scaled by ten: 8.5 becomes 85. Any other type leaves
                    // the value unset on the DTO.
                    availableCouponDto.setValue(couponEntityPO.getDiscount().multiply(new BigDecimal(10)).longValue());
                }

                //币种
                availableCouponDto.setCurrency(CurrencyEnum.CNY.getCode());
                //券状态转换为有赞状态
                Integer status=0;
                // The raw status string is mapped to Youzan's three codes. Unlike the other
                // endpoints, the dates on the next lines are passed as Date objects, not as
                // formatted strings.
                status = this.toYzCouponStatus(couponEntityPO.getCouponStatus());
                availableCouponDto.setStatus(status);
                availableCouponDto.setValidStartTime(couponEntityPO.getValidDateStart());
                availableCouponDto.setValidEndTime(couponEntityPO.getValidDateEnd());
                //绑定手机号
                availableCouponDto.setPhone(couponEntityPO.getPhone());

                availableCouponDtos.add(availableCouponDto);
            }
        }
        // The stopwatch covers both the query and the mapping loop. Its single task is what
        // prettyPrint reports below.
        watch.stop();
        responseData.setCode(SysResponseEnum.SUCCESS.getCode());
        responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
        responseData.setData(availableCouponDtos);

        log.info("任务耗时 {} ms" , watch.getTotalTimeMillis());
        log.info("{}" , watch.prettyPrint());
        return responseData;
    }

    /**
     * 券状态转换为有赞状态：20 -> 1，30 -> 2，其他 -> 3
     * @param couponStatus
     * @return
     */
    private Integer toYzCouponStatus(String couponStatus) {
        Integer status;
        // Putting the constant first in equals means a null status falls through to 3 instead of
        // throwing.
        if("20".equals(couponStatus)){
            status = 1;
        }else if("30".equals(couponStatus)){
            status = 2;
        }else{
            status = 3;
        }
        return status;
    }

    /**
     * Reverses the Youzan codes for the query filter: 1 gives 20, 2 gives 30, 3 gives 25 (and 25
     * maps back to 3 through toYzCouponStatus). Any other number gives null. The parameter is
     * unboxed by ==, so callers must pass a non-null value.
     */
    private Integer toBzCouponStatus(Integer couponStatus) {
        Integer status=null;
        if(1==couponStatus){
            status = 20;
        }else if(2==couponStatus){
            status = 30;
        }else if(3==couponStatus){
            status = 25;
        }
        return status;
    }


    @ApiOperation(value = "6.查询买家优惠凭证列表", notes = "6.查询买家优惠凭证列表")
    @Override
    public ListResultBean<CertificateDto> queryCertificateByYzOpenId(@RequestBody @Valid CertificateVo certificateVo) {
        log.info("queryCouponDefinition {}",certificateVo.toString());
        //活动
        List<String> activityIdList =new ArrayList<>();
        // With no activity ids, an empty list is passed rather than null. Each id is converted
        // with String.valueOf, so 1001L becomes "1001".
        if(certificateVo.getActivityIds()!=null){
            for(Object activityId :certificateVo.getActivityIds()){
                activityIdList.add(String.valueOf(activityId));
            }
        }
        // Filters by the translated status and pages with the request's pageNum and pageSize. The
        // shop id is converted to a string to match the service signature.
        List<CouponEntityYzDtoPO> listByStatusPage  =couponEntityService.findCouponByMemberCode(certificateVo.getKdtId().toString(),certificateVo.getYzOpenId(),this.toBzCouponStatus(certificateVo.getSearchStatus()),certificateVo.getPageNum(),certificateVo.getPageSize(),activityIdList);
       //返回结果
        ListResultBean<CertificateDto> listResultBean  =new ListResultBean<>();
        List<CertificateDto> list =new ArrayList<>();
        // Every timestamp below is rendered in the JVM's default zone. The same instant can
        // therefore produce different strings on hosts set to different zones.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        for(CouponEntityYzDtoPO couponEntityDto:listByStatusPage){
            CertificateDto certificateDto =new CertificateDto();
            certificateDto.setId(couponEntityDto.getCouponEntityId());
            certificateDto.setActivityId(Long.parseLong(couponEntityDto.getCouponDefinitionId()));
            // This endpoint alone calls longValue() on the type before setting it. Matching the
            // amount and discount branches still depends on the type being a Long.
            certificateDto.setPreferentialMode(couponEntityDto.getPreferentialType().longValue());
            if(Long.valueOf(1).equals(couponEntityDto.getPreferentialType())){
                certificateDto.setValue(couponEntityDto.getMoney().multiply(new BigDecimal(100)).longValue());
            }else if(Long.valueOf(2).equals(couponEntityDto.getPreferentialType())){
                certificateDto.setValue(couponEntityDto.getDiscount().multiply(new BigDecimal(10)).longValue());
            }
            //币种
            certificateDto.setCurrency(CurrencyEnum.CNY.getCode());
            //券状态转换为有赞状态
            Integer status=0;
            status = this.toYzCouponStatus(couponEntityDto.getCouponStatus());
            certificateDto.setStatus(status);
            Date date = couponEntityDto.getValidDateStart();
            // The start date, end date and creation date must all be non-null, because toInstant
            // is called on each one without a check.
            LocalDateTime localDateStartTime = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
            certificateDto.setValidStartTime(dateTimeFormatter.format(localDateStartTime));
            Date endDate = couponEntityDto.getValidDateEnd();
            LocalDateTime localDateEndTime = LocalDateTime.ofInstant(endDate.toInstant(), ZoneId.systemDefault());
            certificateDto.setValidEndTime(dateTimeFormatter.format(localDateEndTime));
            //绑定手机号
            certificateDto.setPhone(couponEntityDto.getPhone());
            Date createDate = couponEntityDto.getCreateDate();
            LocalDateTime localDateCreateDate = LocalDateTime.ofInstant(createDate.toInstant(), ZoneId.systemDefault());
            // The creation time of the coupon entity is reported as the time the voucher was sent.
            certificateDto.setSentAt(dateTimeFormatter.format(localDateCreateDate));
            //核销码
            certificateDto.setVerifyCode(couponEntityDto.getCouponCode());

            list.add(certificateDto);
        }
        // Only the result list is filled in. No paging totals are set on the bean.
        listResultBean.setResult(list);
        return listResultBean;
    }

    @ApiOperation(value = "7、查询凭证详情信息(券详情)", notes = "查询凭证详情信息(券详情)")
    @Override
    public ResponseData<CouponDetailsDto> queryCouponInfo(@RequestBody @Valid CouponDetailsVo queryCouponInfoVo) {
        log.info("enter youzan queryCouponInfo couponCode:{}", JacksonUtil.bean2Json(queryCouponInfoVo));
        ResponseData<CouponDetailsDto> result = new ResponseData<>();

        // The try covers both the lookup and the mapping. Any exception, including a bad id or a
        // null date, becomes the FAILED code with the SYSTEM_ERROR message and no data.
        try {
            // The coupon is looked up by shop id and coupon id.
            CouponEntityYzDtoPO couponEntityYzDtoPO = couponEntityService.findCouponDetailByPhoneAuthority(queryCouponInfoVo.getKdtId(),queryCouponInfoVo.getId());
            log.info("调用券服务查询会员优惠券详情接口返回结果:{}",couponEntityYzDtoPO);
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
            CouponDetailsDto couponDetailsDto = new CouponDetailsDto();
            // When nothing is found, the response still reports success, but carries a DTO with
            // every field unset.
            if(couponEntityYzDtoPO != null){
                couponDetailsDto.setId(couponEntityYzDtoPO.getCouponEntityId());
                couponDetailsDto.setActivityId(Long.parseLong(couponEntityYzDtoPO.getCouponDefinitionId()));
                couponDetailsDto.setPreferentialMode(couponEntityYzDtoPO.getPreferentialType());
                if(Long.valueOf(1).equals(couponEntityYzDtoPO.getPreferentialType())){
                    couponDetailsDto.setValue(couponEntityYzDtoPO.getMoney().multiply(new BigDecimal(100)).longValue());
                }else if(Long.valueOf(2).equals(couponEntityYzDtoPO.getPreferentialType())){
                    couponDetailsDto.setValue(couponEntityYzDtoPO.getDiscount().multiply(new BigDecimal(10)).longValue());
                }
                //币种
                couponDetailsDto.setCurrency(CurrencyEnum.CNY.getCode());
                //券状态转换为有赞状态
                Integer status=0;
                // String.valueOf turns a null status into "null", which still maps to 3.
                status = this.toYzCouponStatus(String.valueOf(couponEntityYzDtoPO.getCouponStatus()));
                couponDetailsDto.setStatus(status);
                Date date = couponEntityYzDtoPO.getValidDateStart();
                LocalDateTime localDateStartTime = LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault());
                couponDetailsDto.setValidStartTime(dateTimeFormatter.format(localDateStartTime));
                Date endDate = couponEntityYzDtoPO.getValidDateEnd();
                LocalDateTime localDateEndTime = LocalDateTime.ofInstant(endDate.toInstant(), ZoneId.systemDefault());
                couponDetailsDto.setValidEndTime(dateTimeFormatter.format(localDateEndTime));
                //绑定手机号
                couponDetailsDto.setPhone(couponEntityYzDtoPO.getPhone());
                Date createDate = couponEntityYzDtoPO.getCreateDate();
                LocalDateTime localDateCreateDate = LocalDateTime.ofInstant(createDate.toInstant(), ZoneId.systemDefault());
                couponDetailsDto.setSentAt(dateTimeFormatter.format(localDateCreateDate));
                //核销码
                couponDetailsDto.setVerifyCode(couponEntityYzDtoPO.getCouponCode());
                // Only this endpoint fills yzOpenId. It does so with a second service call that
                // resolves the member code.
                couponDetailsDto.setYzOpenId(couponEntityService.getYzOpenId(couponEntityYzDtoPO.getMemberCode()));
            }

            result.setCode(SysResponseEnum.SUCCESS.getCode());
            result.setMessage(SysResponseEnum.SUCCESS.getMessage());
            result.setData(couponDetailsDto);
        }catch (Exception e){
            // Only the exception message is logged, not the stack trace.
            log.error("queryInfo 输出错误日志{}", e.getMessage());
            result.setCode(SysResponseEnum.FAILED.getCode());
            result.setMessage(SysResponseEnum.SYSTEM_ERROR.getMessage());
        }

        return result;
    }

    @ApiOperation(value = "8.凭证发放", notes = "8.凭证发放")
    @Override
    public ResponseData<VoucherIssuanceDto> sendCoupon(@RequestBody @Valid VoucherIssuanceVo param) {
        log.info("enter youZan sendCoupon start:{}", JacksonUtil.bean2Json(param));
        ResponseData<VoucherIssuanceDto> result = new ResponseData<>();

        // Issuance creates nothing. It only succeeds if a coupon has already been staged under
        // this phone's key, and the request's other fields are not read.
        String redisKey = "coupon:yzSendCoupon:phone:"+param.getPhone();
        CouponEntityPO couponEntityPO = (CouponEntityPO)redisTemplate.opsForValue().get(redisKey);
        // When nothing is staged, the method returns COUPON_NOT_EXIST and leaves Redis untouched.
        if (couponEntityPO == null) {
            result.setCode(SysResponseEnum.COUPON_NOT_EXIST.getCode());
            result.setMessage(SysResponseEnum.COUPON_NOT_EXIST.getMessage());
            return result;
        }

        VoucherIssuanceDto voucherIssuanceDto = new VoucherIssuanceDto();
        //券的编码
        voucherIssuanceDto.setId(couponEntityPO.getCouponEntityId());
        //发放凭证是否成功(true/false)
        voucherIssuanceDto.setSuccess(true);
        //面值(单位:分)
        Long money = couponEntityPO.getMoney() == null ? 0L : couponEntityPO.getMoney().multiply(new BigDecimal(100)).longValue();
        // A null money gives 0; otherwise yuan is scaled to fen, so 20 becomes 2000. Unlike the
        // other endpoints, the discount is never consulted here.
        voucherIssuanceDto.setValue(money);
        //是否幂等(true/false)
        voucherIssuanceDto.setIdempotentSuccess(true);
        //核销码
        voucherIssuanceDto.setVerifyCode(couponEntityPO.getCouponCode());

        // The success and idempotent flags are true whenever a staged coupon was found.
        result.setCode(SysResponseEnum.SUCCESS.getCode());
        result.setMessage(SysResponseEnum.SUCCESS.getMessage());

        result.setData(voucherIssuanceDto);

        //删除缓存中的待发放券
        redisTemplate.delete(redisKey);
        // The key was deleted just above, so a repeat call for the same phone finds nothing and
        // returns COUPON_NOT_EXIST.
        log.info("enter youZan sendCoupon end, {}", JSON.toJSON(result));
        return result;
    }

    @ApiOperation(value = "9.核销凭证", notes = "9.核销凭证")
    @PostMapping("/useCoupon")
    public ResponseData<VoucherVerificationDto> useCoupon(@RequestBody @Valid VoucherVerificationVo param) {
        standardCouponService.couponUse(param);

        VoucherVerificationDto voucherVerificationDto = new VoucherVerificationDto();
        // Order number and source are echoed back from the request so the caller can match the
        // reply to its order.
        voucherVerificationDto.setOrderNo(param.getOrderNo());
        voucherVerificationDto.setOrderSource(param.getOrderSource());
        voucherVerificationDto.setIdempotentSuccess(true);
        voucherVerificationDto.setVerifySuccess(true);

        return new ResponseData<>(voucherVerificationDto );
    }

    @ApiOperation(value = "10.退还凭证", notes = "10.退还凭证")
    @Override
    public ResponseData<RefundVoucherDto>  reversal(@RequestBody @Valid VoucherVerificationVo param) {
        log.info("enter youZan reversal start:{}", JacksonUtil.bean2Json(param));
        ResponseData<RefundVoucherDto> responseData = new ResponseData<>();
        StopWatch stopWatch = new StopWatch("核销凭证");
        RefundVoucherDto refundVoucherDto = new RefundVoucherDto();
        refundVoucherDto.setOrderNo(param.getOrderNo());
        refundVoucherDto.setOrderSource(param.getOrderSource());
        CouponCancelUseYzVo couponCancelUseYzVo = new CouponCancelUseYzVo();
        // The coupon id, shop id and order number are copied across unchanged. Only the phone
        // needs an extra lookup.
        couponCancelUseYzVo.setCouponId(param.getId());
        couponCancelUseYzVo.setKdtId(param.getKdtId());
        couponCancelUseYzVo.setOrderNo(param.getOrderNo());
        //获取会员的手机号码
        String phone =couponEntityService.getMemberByYzOpenId(param.getYzOpenId()).getPhone();
        // The phone comes from the member found by Youzan open id. That lookup must return a
        // member, because getPhone is called on it directly.
        couponCancelUseYzVo.setPhone(phone);

        // Only the cancelUse call is timed, not the member lookup before it.
        stopWatch.start("券冲正任务");
        ResponseData<Object> cancelUseResult = couponService.cancelUse(couponCancelUseYzVo);
        stopWatch.stop();
        // The outcome is decided solely by comparing the code returned by cancelUse with the
        // SUCCESS code.
        if(SysResponseEnum.SUCCESS.getCode() == cancelUseResult.getCode()){
            refundVoucherDto.setIsSystemError(false);
            refundVoucherDto.setSuccess(true);
            refundVoucherDto.setIdempotentSuccess(true);

            responseData.setCode(SysResponseEnum.SUCCESS.getCode());
            responseData.setMessage(SysResponseEnum.SUCCESS.getMessage());
            responseData.setData(refundVoucherDto);
        }else{
            // On failure, the service's own message is surfaced as errorMsg while the outer
            // response carries the generic FAILED message. The success and idempotent flags are
            // left unset.
            refundVoucherDto.setIsSystemError(true);
            refundVoucherDto.setErrorMsg(cancelUseResult.getMessage());

            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.FAILED.getMessage());
            responseData.setData(refundVoucherDto);
        }

        log.info("任务耗时 {} ms" , stopWatch.getTotalTimeMillis());
        log.info("{}" , stopWatch.prettyPrint());
        return responseData;
    }

}
