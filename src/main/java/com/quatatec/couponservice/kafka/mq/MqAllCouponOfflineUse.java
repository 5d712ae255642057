/*
 * Consumes offline coupon use messages and marks the matching coupon instance as used. It then
 * propagates that use to several places: the third-party business sync, Youzan when isSyncYouzan
 * returns a BO, the Mj member service when Mj2Config allows the company and channel, and the
 * manual batch-send statistics for batch coupons. The coupon is looked up by coupon code plus a
 * company id resolved from companyCode through the Redis cache. A coupon already in the used
 * status is skipped, so a repeated message does not redo the downstream steps. The database update
 * happens before any sync. Failures in the third-party and Youzan calls are caught, while the Mj
 * and batch steps are not.
 */
package com.quatatec.couponservice.kafka.mq;

import cn.quatatec.rocketmq.spring.annotation.RocketMQMessageListener;
import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.consumer.RocketMQListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.baisonBase.facade.models.mj.MjCouponUseRequestVo;
import com.quatatec.baisonBase.facade.rpc.MjMemberServiceNewRpc;
import com.quatatec.centerstageservice.models.po.SysStorePo;
import com.quatatec.centerstageservice.rpc.StoreServiceRpc;
import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponEntityPOExample;
import com.quatatec.couponfacade.models.vo.CouponOfflineUseResponseVO;
import com.quatatec.couponservice.common.config.Mj2Config;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.datavo.YouzanCouponBO;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponEntityPOMapper;
import com.quatatec.couponservice.service.CouponEntityService;
import com.quatatec.couponservice.service.CouponManualService;
import com.quatatec.couponservice.service.ThirdBusinessService;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.redis.canal.dto.CompanyCacheDto;
import com.quatatec.redis.canal.service.IRedisCacheService;
import com.quatatec.thirddock.service.rpc.YouzanCouponServiceRpc;
import com.quatatec.thirdrouting.bo.AsynBO;
import com.quatatec.utils.responseinfo.ResponseData;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * 同步线下优惠券使用情况
 * 接收ALL_COUPON_OFFLINE_USE消息（CouponOfflineUseResponseVO），将券实例置为已使用，
 * 并同步第三方业务、有赞及批量发券的使用统计
 */
@ConditionalOnProperty(value = "spring.application.name", havingValue = "coupon")
@RocketMQMessageListener(
        topic = MqTopicConstant.ALL_COUPON_USE
)
public class MqAllCouponOfflineUse implements RocketMQListener<String> {
    private static final Logger log = LoggerFactory.getLogger(MqAllCouponOfflineUse.class);

    private static final Logger logger = LoggerFactory.getLogger(MqAllCouponOfflineUse.class);
    @Autowired
    private CouponEntityPOMapper couponEntityPoMapper;
    @Autowired
    private CouponManualService couponManualService;
    @Autowired
    private StoreServiceRpc storeServiceRpc;
    @Autowired
    private ThirdBusinessService thirdBusinessService;
    @Autowired
    private IRedisCacheService iRedisCacheService;
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;
    @Autowired
    private Mj2Config mj2Config;
    @Autowired
    private MemberInfoApiService memberInfoApiService;
    @Autowired
    private MjMemberServiceNewRpc mjMemberServiceNewRpc;
    @Autowired
    private CouponEntityService couponEntityService;
    @Autowired
    private YouzanCouponServiceRpc youzanCouponServiceRpc;

    /**
     * Resolves a company code to its id through the Redis company cache, and is used once per
     * message to scope the coupon lookup.
     */
    public Long findCompanyId(String companyCode) {
        CompanyCacheDto companyCache = iRedisCacheService.getCompanyCache(companyCode);
        return companyCache.getCompanyId();
    }

    @Override
    public void onMessage(ConsumerMessage<String> message) {
        String messageContent = message.getMessage();
        logger.info("enter MqAllCouponOfflineUse consumer method! value:{}", messageContent);
        if (StringUtils.isBlank(messageContent)) {
            logger.info(SysResponseEnum.SYSTEM_DATA_NOT_EMPTY.getMessage());
            return;
        }
        JSONObject jsonObject = JSON.parseObject(messageContent);
        // The message body maps straight onto CouponOfflineUseResponseVO, which carries
        // companyCode itself.
        CouponOfflineUseResponseVO offlineVO = JSONObject.toJavaObject(jsonObject, CouponOfflineUseResponseVO.class);
        if (StringUtils.isBlank(offlineVO.getCouponCode())) {
            logger.info("enter MqAllCouponOfflineUse consumer method ! CouponCode is null!" + JSONObject.toJSONString(offlineVO));
            return;
        }
        if (StringUtils.isBlank(offlineVO.getCompanyCode())) {
            logger.info("enter MqAllCouponOfflineUse consumer method ! getCompanyCode is null!" + JSONObject.toJSONString(offlineVO));
            return;
        }

        Long findCompanyId = findCompanyId(offlineVO.getCompanyCode());
        // The formatter is built per message. A useTime in another layout fails to parse, is
        // logged, and leaves useTime unchanged while the coupon is still marked used.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CouponEntityPOExample entityExample = new CouponEntityPOExample();
        // The same example is reused as the filter of the update below, so every row with this
        // coupon code and company is updated, not only the first row read.
        entityExample.createCriteria()
                .andCouponCodeEqualTo(offlineVO.getCouponCode())
                .andSysCompanyIdEqualTo(findCompanyId);
        List<CouponEntityPO> entityPoList = couponEntityPoMapper.selectByExample(entityExample);
        if (CollectionUtils.isEmpty(entityPoList)) {
            logger.info("enter MqAllCouponOfflineUse consumer method ! CouponEntityPO is null!" + JSONObject.toJSONString(entityPoList));
            return;
        }
        CouponEntityPO entityPo = entityPoList.get(0);
        // A coupon already in the used status stops processing, so duplicate deliveries skip the
        // update and every downstream sync.
        if (entityPo.getCouponStatus().equals(SystemConstants.COUPON_STATUS_USED)) {
            logger.info("Coupon is used" + JSONObject.toJSONString(entityPo));
            return;
        }

        if (StringUtils.isNotBlank(offlineVO.getUseStoreCode())) {
            ResponseData<SysStorePo> sysStorePoResponseData = storeServiceRpc.getStoreInfoByCodeAndSysCompanyId(offlineVO.getUseStoreCode(), findCompanyId);
            if (sysStorePoResponseData != null) {
                // useStoreId is only replaced when the store lookup succeeds. Otherwise it keeps
                // the value read from the database.
                if (SysResponseEnum.SUCCESS.getCode() == sysStorePoResponseData.getCode()) {
                    entityPo.setUseStoreId(sysStorePoResponseData.getData().getStoreId());
                }
            }
        }
        entityPo.setUseBusinessCode(offlineVO.getUseBusinessCode());
        entityPo.setUseBusinessAmount(offlineVO.getUseBusinessAmount());
        try {
            if (offlineVO.getUseTime() != null) {
                entityPo.setUseTime(dateFormat.parse(offlineVO.getUseTime()));
            }
        } catch (Exception e) {
            logger.info(SysResponseEnum.DATE_TRANSFER_EXCEPTION.getMessage());
        }
        // Both couponStatus and isUse are set, so the entity counts as used under both fields.
        entityPo.setCouponStatus(SystemConstants.COUPON_STATUS_USED);
        entityPo.setIsUse(SystemConstants.COUPON_DEFINITION_STATUS_USE);
        entityPo.setModifiedDate(new Date());
        // Selective update writes only non-null fields. For example, a message without
        // useBusinessAmount leaves the stored amount as it was.
        couponEntityPoMapper.updateByExampleSelective(entityPo, entityExample);
        try {
            // The whole entity is sent as JSON under the "couponUsed" action. Errors are caught so
            // the Youzan, Mj and batch steps still run.
            AsynBO asynBO = new AsynBO(entityPo.getSysCompanyId(), entityPo.getSysBrandId(), "couponUsed", JSON.toJSONString(entityPo));
            thirdBusinessService.asyn(asynBO);
        } catch (Exception e) {
            logger.error("addOrUpdateYzCouponDefinition thirdBusinessService.asyn e {}", e);
        }
        // The coupon definition, found by the entity's definition id, drives both the Youzan
        // decision and the Mj channel check.
        CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs = couponDefinitionPOMapper.selectByPrimaryKey(Long.valueOf(entityPo.getCouponDefinitionId()));
        //有赞
        YouzanCouponBO youzanCouponBO = couponEntityService.isSyncYouzan(entityPo.getSysBrandId(), entityPo, couponDefinitionPOWithBLOBs);
        // A non-null BO from isSyncYouzan means this coupon must be marked used in Youzan by brand
        // id and coupon code. Errors are only logged.
        if (youzanCouponBO != null) {
            try {
                logger.info("youzanCouponServiceRpc.couponUse入参：{}", offlineVO.getCouponCode());
                Boolean youzanResult = youzanCouponServiceRpc.couponUse(entityPo.getSysBrandId(), offlineVO.getCouponCode()).getData();
                logger.info("youzanCouponServiceRpc.couponUse:" + offlineVO.getCouponCode());
            } catch (Exception e) {
                logger.error("同步有赞券实例报错 e {}", e);
            }
        }
        // This block has no try/catch, so an exception here ends onMessage after the database
        // update and skips the batch statistics step.
        if (mj2Config.isSyncMj(entityPo.getSysCompanyId(), couponDefinitionPOWithBLOBs.getUseChannel())) {
            MemberInfoModel memberInfoModelParam = new MemberInfoModel();
            memberInfoModelParam.setMemberCode(entityPo.getMemberCode());
            MemberInfoModel member = memberInfoApiService.getMemberModel(memberInfoModelParam).getData();
            String cardNo = member.getCardNo();
            String name = member.getName();
            // staffCode is set after the database update, so it only reaches the Mj request and is
            // not persisted.
            entityPo.setStaffCode(member.getServiceGuideCode());
            MjCouponUseRequestVo mjCouponUseRequestVo = new MjCouponUseRequestVo(cardNo, name, entityPo);
            log.info("ExampleBrand同步发券:{}" + JSON.toJSONString(mjCouponUseRequestVo));
            boolean syncResult = mjMemberServiceNewRpc.couponUse(mjCouponUseRequestVo).getTData();
            log.info("ExampleBrand同步发券:" + syncResult);
        }

        // Only coupons sent by batch update the manual-send counters. The store id passed may be
        // the one resolved from the message's store code.
        if (entityPo.getSendType().equals(SendTypeEnum.SEND_COUPON_BATCH.getCode())) {
            BigDecimal useBusinessAmount = null;
            // This passes the message amount through unchanged, so a missing amount is sent to the
            // counter update as null.
            if (null != offlineVO.getUseBusinessAmount()) {
                useBusinessAmount = offlineVO.getUseBusinessAmount();
            }
            couponManualService.updateCouponManualCount(entityPo.getUseStoreId(), entityPo.getSendBusinessId(), useBusinessAmount, offlineVO.getDiscountMoney());
        }
    }
}
