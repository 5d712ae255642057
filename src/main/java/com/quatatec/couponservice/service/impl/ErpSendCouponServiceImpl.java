/*
 * Processes a coupon issued by the ERP system. It blocks repeats of the same company, brand and
 * coupon code for one minute through a Redis key, resolves the company brand, coupon definition
 * and member, and maps the ERP use flag to a status. It then either creates a new coupon entity or
 * updates one the ERP itself issued earlier. Newly created unused coupons are also published
 * online through the send-coupon MQ service, while updates are not republished.
 */
package com.quatatec.couponservice.service.impl;

import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.models.bo.CompanyBrandBO;
import com.quatatec.couponfacade.models.bo.CreateErpCouponBO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.ErpSendCouponRequestVO;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.utils.DateUtil;
import com.quatatec.couponservice.service.CompanyBrandService;
import com.quatatec.couponservice.service.CouponDefinitionService;
import com.quatatec.couponservice.service.CouponEntityService;
import com.quatatec.couponservice.service.ErpSendCouponService;
import com.quatatec.couponservice.service.MemberService;
import com.quatatec.couponservice.service.SendCouponMqService;

import io.jsonwebtoken.lang.Assert;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class ErpSendCouponServiceImpl implements ErpSendCouponService {
    private static final Logger log = LoggerFactory.getLogger(ErpSendCouponServiceImpl.class);

    /**
     * Formatted with the offline company code, brand code and coupon code, then prefixed. For
     * example, C1, B1 and X9 give
     * coupon:biz:erpSendCoupon:KafkaConsumerErpSendCoupon-couponCode-C1-B1-X9.
     */
    private static final String IPOS_COUPON_KEY = "KafkaConsumerErpSendCoupon-couponCode-%s-%s-%s";
    private static final String IPOS_COUPON_VALUE = "&";

    @Autowired
    private CouponDefinitionService couponDefinitionService;

    @Autowired
    private CouponEntityService couponEntityService;

    @Autowired
    private SendCouponMqService sendCouponMqService;

    @Autowired
    private MemberService memberService;

    @Autowired
    private CompanyBrandService companyBrandService;

    @Autowired
    private StringRedisTemplate redis;

    @Override
    public void execute(ErpSendCouponRequestVO vo) {
        log.info("ErpSendCouponServiceImpl get coupon code : {}", vo.getCouponCode());

        //接口幂等性处理
        String rsKey = String.format(IPOS_COUPON_KEY,vo.getOfflineCompanyCode(),vo.getBrandCode(),vo.getCouponCode());
        // setIfAbsent returns true only for the first writer; a later message with the same key
        // gets false, the assertion throws and nothing below runs. Because the key is claimed
        // before validation, a message that fails below still blocks a resend of the same coupon
        // until the key expires.
        Boolean iscontinue = redis.opsForValue().setIfAbsent("coupon:biz:erpSendCoupon:" + rsKey, IPOS_COUPON_VALUE);
        Assert.isTrue(iscontinue != null && iscontinue, "1分钟之内重复消息，不予执行");
        //设置超时1分钟
        redis.expire("coupon:biz:erpSendCoupon:" + rsKey, 1L, TimeUnit.MINUTES);

        //校验数据
        CompanyBrandBO companyBrand = companyBrandService.getCompanyBrand(vo.getOfflineCompanyCode(), vo.getBrandCode());

        // The definition is looked up by its ERP code within the resolved company brand.
        CouponDefinitionPO couponDefinitionPo = couponDefinitionService.getCouponDefinitionByErp(vo.getCouponDefinitionCode(), companyBrand);

        // Members are matched by ERP id, scoped to the brand's company and brand ids. A null or
        // blank result aborts with an assertion error.
        String memberCode = memberService.queryMemberCodeByErpId(vo.getErpId(), companyBrand.getCompanyId(), companyBrand.getBrandId());
        Assert.hasText(memberCode, "获取不到正确的会员信息");
        log.info("ErpSendCouponServiceImpl get membercode ：{}", memberCode);


        // Defaults: status null, coupon valid, not used.
        Byte couponStatus = null;
        boolean valid = Boolean.TRUE;
        boolean isUse = SystemConstants.COUPON_USE_UNUSED;
        // ERP flag mapping: 0 is unused, 1 is used (the only case that sets isUse), 2 is overdue,
        // and 3 keeps status null and marks the coupon invalid. Any other value keeps all three
        // defaults, with status null.
        switch (vo.getIsUse()) {
            case 0:
                couponStatus = SystemConstants.COUPON_STATUS_UNUSED;
                break;
            case 1:
                couponStatus = SystemConstants.COUPON_STATUS_USED;
                isUse = SystemConstants.COUPON_USE_USED;
                break;
            case 2:
                couponStatus = SystemConstants.COUPON_STATUS_OVERDUE;
                break;
            //优惠券不可用
            case 3:
                valid = Boolean.FALSE;
                break;
            default:
                break;
        }

        // The builder gathers everything that both the create and update paths need; sendDate and
        // expiredDate give the coupon's validity window.
        CreateErpCouponBO createErpCouponBO = CreateErpCouponBO.builder()
                .couponDefinitionPO(couponDefinitionPo)
                .companyBrandBO(companyBrand)
                .couponCode(vo.getCouponCode())
                .sendDate(DateUtil.parse(vo.getSendDate(), "yyyy-MM-dd HH:mm:ss"))//两个时间都是发券的有效期
                .expiredDate(DateUtil.parse(vo.getExpiredDate(), "yyyy-MM-dd HH:mm:ss"))
                .offlineUpdateDate(vo.getOfflineUpdateDate())
                .memberCode(memberCode)
                .isUse(isUse)
                .couponStatus(couponStatus)
                .useTime(DateUtil.parse(vo.getUseTime(),"yyyy-MM-dd HH:mm:ss"))
                .useBuinessCode(vo.getUseBuinessCode())
                .useStoreCode(vo.getUseStoreCode())
                .usePassword(vo.getUsePassword())
                .valid(valid)
                .build();

        // Existing entities are found by coupon code within the same company brand, so the same
        // code under another brand counts as new.
        CouponEntityPO couponEntity = couponEntityService.findCouponEntityByCouponCode(vo.getCouponCode(), companyBrand);
        if (couponEntity == null) {
            //推动上线
            CouponEntityPO couponEntityPo = couponEntityService.saveErpSendCouponEntity(createErpCouponBO);
            // Only the saved entity's isUse decides this check. Cases 0, 2, 3 and the default all
            // build it as unused.
            if (SystemConstants.COUPON_USE_UNUSED.equals(couponEntityPo.getIsUse())) {
                sendCouponMqService.sendCouponOnline(couponDefinitionPo, couponEntityPo);
            }
        } else {
            //做一个校验，只处理sendType是sendcoupon_from_erp的线下预发实体
            if (!SendTypeEnum.SEND_COUPON_FROM_ERP.getCode().equals(couponEntity.getSendType())) {
                // Entities issued through other send types are left untouched, and no update runs.
                log.info("This is not a coupon generated offline, not synchronized");
                return;
            }
            // The update is keyed by the existing entity's id, which the builder does not carry
            // otherwise.
            createErpCouponBO.setCouponEntityId(couponEntity.getCouponEntityId());
            // The returned row count is only logged and does not affect the outcome.
            int count = couponEntityService.updateErpSendCouponEntity(createErpCouponBO);
            log.info("ERP发券同步更新：{}", count);
        }
    }
}
