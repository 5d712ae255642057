/*
 * Consumes offline coupon redemption reversal messages from a RocketMQ topic, and is active only
 * when the application name is coupon. The JSON text of each message is parsed into a reversal
 * request and checked for brand code, coupon code and company code. The request then gets the
 * company id from the Redis company cache and goes to CouponService.reversal. A missing piece ends
 * handling with a log line and a normal return.
 */
package com.quatatec.couponservice.kafka.mq;

import cn.quatatec.rocketmq.spring.annotation.RocketMQMessageListener;
import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.consumer.RocketMQListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.vo.CouponReversalRequestVO;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.couponservice.service.CouponService;
import com.quatatec.redis.canal.dto.CompanyCacheDto;
import com.quatatec.redis.canal.service.IRedisCacheService;
import com.quatatec.utils.responseinfo.ResponseData;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

/**
 * description: 线下券核销冲正
 */
@ConditionalOnProperty(value = "spring.application.name", havingValue = "coupon")
@RocketMQMessageListener(topic = MqTopicConstant.COUPON_REVERSAL)
public class MqCouponOfflineReversal implements RocketMQListener<String> {
    private static final Logger log = LoggerFactory.getLogger(MqCouponOfflineReversal.class);
    @Autowired
    private IRedisCacheService iRedisCacheService;
    @Autowired
    private CouponService couponService;

    @Override
    public void onMessage(ConsumerMessage<String> message) {
        String messageContent = message.getMessage();
        log.info("MqCouponOfflineReversal消费,topic:{},mesgId:{},messageContent:{}",
                message.getTopic(), message.getMsgId(), messageContent);

        // Blank covers null, empty and whitespace-only text such as "  ", so none of these reach
        // the parser.
        if (StringUtils.isBlank(messageContent)) {
            //内容为空
            log.info("MqCouponOfflineReversal消费,消息内容为空");
            return;
        }
        //反序列化为对象
        JSONObject couponReversalRequestVOJson = JSON.parseObject(messageContent);
        // The parsed JSONObject is kept because companyCode is read from it further down.
        CouponReversalRequestVO couponReversalRequestVO = couponReversalRequestVOJson.toJavaObject(CouponReversalRequestVO.class);
        if (couponReversalRequestVO == null) {
            //消息对象为空
            log.info("MqCouponOfflineReversal消费,反序列化后couponReversalRequestVO对象内容为空,直接返回");
            return;
        }

        //检验必输 brandCode
        if (StringUtils.isBlank(couponReversalRequestVO.getBrandCode())) {
            log.info("MqCouponOfflineReversal消费,品牌code为空,直接返回");
            return;
        }
        //检验必输 couponCode
        if (StringUtils.isBlank(couponReversalRequestVO.getCouponCode())) {
            log.info("MqCouponOfflineReversal消费,couponCode为空,直接返回");
            return;
        }
        //检验必输 companyCode
        String companyCode = couponReversalRequestVOJson.getString("companyCode");
        // companyCode is taken from the raw JSON field of that name rather than from the request
        // object.
        if (StringUtils.isBlank(companyCode)) {
            log.info("MqCouponOfflineReversal消费,companyCode为空,直接返回");
            return;
        }
        //设置sysCompanyId
        CompanyCacheDto companyCache = iRedisCacheService.getCompanyCache(companyCode);
        // The service receives the internal company id resolved from companyCode, e.g. a message
        // with companyCode C01 gets the id cached for C01.
        couponReversalRequestVO.setSysCompanyId(companyCache.getCompanyId());

        //调用核销冲正逻辑
        ResponseData reversalRes = couponService.reversal(couponReversalRequestVO);
        // The response is only logged, so a failed reversal still ends consumption without
        // throwing.
        log.info("MqCouponOfflineReversal消费,消费完成,reversalRes:{}", JacksonUtil.bean2Json(reversalRes));
    }
}
