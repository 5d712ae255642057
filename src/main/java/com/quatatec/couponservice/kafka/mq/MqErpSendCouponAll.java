/*
 * Consumes full-data ERP coupon-sync messages from the ALL_IPOS_COUPON topic, and registers only
 * when spring.application.name is "coupon". Each body is parsed into an ErpSendCouponRequestVO and
 * passed to ErpSendCouponService.execute, the same path the IPOS_COUPON listener uses.
 */
package com.quatatec.couponservice.kafka.mq;

import cn.quatatec.rocketmq.spring.annotation.RocketMQMessageListener;
import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.consumer.RocketMQListener;

import com.alibaba.fastjson.JSON;
import com.quatatec.couponfacade.models.vo.ErpSendCouponRequestVO;
import com.quatatec.couponservice.service.ErpSendCouponService;

import io.jsonwebtoken.lang.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * @desc: 全量数据ERP同步优惠券
 */
@ConditionalOnProperty(value = "spring.application.name", havingValue = "coupon")
@RocketMQMessageListener(topic = MqTopicConstant.ALL_IPOS_COUPON)
public class MqErpSendCouponAll implements RocketMQListener<String>{

    private static final Logger log = LoggerFactory.getLogger(MqErpSendCouponAll.class);

    @Autowired
    private ErpSendCouponService erpSendCouponService;

    @Override
    public void onMessage(ConsumerMessage<String> message) {
        String messageContent = message.getMessage();
        log.info("MqErpSendCouponAll consumer one record，body : {}", messageContent);

        // When parsing yields null, Assert.notNull throws IllegalArgumentException, so execute
        // never receives null and the exception propagates out of onMessage.
        ErpSendCouponRequestVO vo = JSON.parseObject(messageContent, ErpSendCouponRequestVO.class);
        Assert.notNull(vo,"消息内容错误");

        erpSendCouponService.execute(vo);
    }
}
