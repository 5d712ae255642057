/*
 * Marks a coupon as used when an online coupon-use event arrives as a JSON string. onMessage
 * parses the event, finds the coupon by code and company, and stops if the coupon is absent or
 * already used. Otherwise it loads the coupon's definition and lets useCoupon write the used
 * state. After a successful update, useCoupon may republish the entity to a second topic; a failed
 * publish is only logged and leaves the update in place. The consumer is active under any of the
 * profiles TOPIC_1 to TOPIC_4.
 */
package com.quatatec.couponservice.rocketmq.messagelisterner;

import cn.quatatec.rocketmq.spring.annotation.RocketMQMessageListener;
import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.consumer.RocketMQListener;
import cn.quatatec.rocketmq.spring.core.producer.Destination;
import cn.quatatec.rocketmq.spring.core.producer.RocketMQTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.auth0.jwt.internal.org.apache.commons.lang3.exception.ExceptionUtils;
import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.mq.OnlineCouponUseEvent;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.offlinemq.offlinerocketutils.WmRocketMQConstant;
import com.quatatec.couponservice.service.CouponEntityService;

import java.util.Date;

import org.apache.rocketmq.client.producer.SendResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;

/**
 * 优惠券核销信息监听
 */
@Profile({"TOPIC_1","TOPIC_2","TOPIC_3","TOPIC_4"})
@RocketMQMessageListener(topic = "online_coupon_use")
public class OnlineCouponUseConsumer implements RocketMQListener<String> {

    private static final Logger log = LoggerFactory.getLogger(OnlineCouponUseConsumer.class);

    // Company whose used coupons are republished; useCoupon compares it with the event's
    // sysCompanyId.
    @Value("${361wm.wmCompanyId}")
    private Long wmCompanyId;

    //优惠券实体信息
    private final CouponEntityService couponEntityService;

    @Autowired
    private RocketMQTemplate rocketMQTemplate;
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;

    @Override
    public void onMessage(ConsumerMessage<String> consumerMessage) {
        log.info("OnlineCouponUseConsumer on message : {}", consumerMessage.getMessage());
        // Fields read later are couponCode, sysCompanyId, offlineUseStoreId, useBusinessCode,
        // useBusinessAmount and useTime.
        OnlineCouponUseEvent.OnlineCouponUseVO msgVo = JSON.parseObject(consumerMessage.getMessage(), OnlineCouponUseEvent.OnlineCouponUseVO.class);
        //找寻优惠券
        CouponEntityPO couponEntity = findCoupon(msgVo);
        //判断是否可核销
        if (impossibleUseCoupon(couponEntity)) {
            // Returns without throwing, so a missing or already-used coupon simply ends processing
            // and nothing is written.
            return;
        }
        //找到优惠券绑定的优惠券定义
        CouponDefinitionPO couponDefinition = findCouponDefinition(couponEntity);
        //核销优惠券
        useCoupon(couponEntity, msgVo, couponDefinition);
    }

    // Copies the event's store, business code, amount and time onto the loaded entity and saves it
    // selectively; republishing happens only after that save reports success.
    private void useCoupon(CouponEntityPO couponEntity, OnlineCouponUseEvent.OnlineCouponUseVO msgVo,CouponDefinitionPO couponDefinitionPO) {
        Date now = new Date();
        //更新优惠券信息为已经核销
        couponEntity.setCouponStatus(SystemConstants.COUPON_STATUS_USED);
        couponEntity.setIsUse(SystemConstants.COUPON_USE_USED);
        couponEntity.setUseStoreId(msgVo.getOfflineUseStoreId());
        couponEntity.setUseBusinessCode(msgVo.getUseBusinessCode());
        couponEntity.setUseBusinessAmount(msgVo.getUseBusinessAmount());
        // If the event carries no use time, the processing time is used; the same instant also
        // becomes modifiedDate, so both fields match in that case.
        couponEntity.setUseTime(msgVo.getUseTime() == null ? now : msgVo.getUseTime());
        couponEntity.setModifiedDate(now);
        // When the update returns false, nothing is logged or published and the message still ends
        // normally.
        if (couponEntityService.updateCouponEntitySelective(couponEntity)) {
            log.info("核销成功");
            //核销成功后，如果是指定公司且任意渠道可用的优惠券，mq消息发送当前优惠券
            try {
                // Calling equals on the configured id means a null company id in the event simply
                // fails the test. The null check covers a definition id with no matching row.
                if(wmCompanyId.equals(msgVo.getSysCompanyId()) && couponDefinitionPO != null){
                    // Only definitions whose use channel equals the any-channel constant are
                    // published; a null channel fails this test.
                    if(SystemConstants.USE_CHANNEL_ANY.equals(couponDefinitionPO.getUseChannel())){
                        log.info("OnlineCouponUseConsumer useCoupon mq send param:{}", JSONObject.toJSONString(couponEntity));
                        SendResult send = rocketMQTemplate.
                                send(Destination.builder().topic(WmRocketMQConstant.WM_TOPIC_USE_CHANNEL_COUPON).build(), JSONObject.toJSONString(couponEntity));
                        log.info("OnlineCouponUseConsumer useCoupon mq sendResult param:{}", send.toString());
                    }

                }
            }catch (Exception e){
                // The exception is swallowed, so the coupon stays used even if sending fails, and
                // no retry is made here.
                log.error("OnlineCouponUseConsumer useCoupon send mq，error:{}", ExceptionUtils.getStackTrace(e));
            }

        }

    }

    private CouponEntityPO findCoupon(OnlineCouponUseEvent.OnlineCouponUseVO msgVo) {
        return couponEntityService.findCouponEntityByCouponCode(msgVo.getCouponCode(),msgVo.getSysCompanyId());
    }


    /**
     * 判断此优惠券是否可被核销
     * @return true = 不可被核销
     */
    private boolean impossibleUseCoupon(CouponEntityPO couponEntity) {
        if (couponEntity == null) {
            log.warn("核销失败，优惠券不存在");
            return true;
        }

        if (couponEntity.getIsUse()) {
            log.warn("核销失败，优惠券已经核销");
            return true;
        }
        return false;
    }

    /**
     * 找到优惠券绑定的优惠券定义
     */
    private CouponDefinitionPO findCouponDefinition(CouponEntityPO couponEntityPO) {
        // The definition id is stored as a String and parsed to a long. A null or non-numeric id
        // throws NumberFormatException here, before useCoupon runs, so the coupon stays unused.
        return couponDefinitionPOMapper.selectByPrimaryKey(Long.parseLong(couponEntityPO.getCouponDefinitionId()));

    }

    // couponEntityService comes in through the constructor, while the template and mapper are
    // field-injected.
    public OnlineCouponUseConsumer(final CouponEntityService couponEntityService) {
        this.couponEntityService = couponEntityService;
    }
}
