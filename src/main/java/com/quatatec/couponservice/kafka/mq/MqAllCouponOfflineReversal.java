/*
 * Consumes coupon reversal messages from RocketMQ and passes each valid one to
 * CouponService.reversal. A message is parsed once into a JSONObject and mapped to
 * CouponReversalRequestVO. companyCode is read from the same JSON, since it travels next to the VO
 * fields. Blank content, a null VO, or a blank brand code, coupon code or companyCode each end
 * handling with an info log and no reversal. The company code is resolved to a company id through
 * the Redis company cache, and that id is set on the VO before the service call. The listener is
 * only registered when spring.application.name is "coupon".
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
 * 接收优惠券回退消息，回退优惠券
 * <p>
 * ----------topic----------------
 * ALL_COUPON_OFFLINE_REVERSAL
 * <p>
 * -------------消息内容----------------
 * CouponReversalRequestVO，另含companyCode
 */
@ConditionalOnProperty(value = "spring.application.name", havingValue = "coupon")
@RocketMQMessageListener(
        topic = MqTopicConstant.ALL_COUPON_REVERSAL
)
public class MqAllCouponOfflineReversal implements RocketMQListener<String> {

    private static final Logger log = LoggerFactory.getLogger(MqAllCouponOfflineReversal.class);

    @Autowired
    private IRedisCacheService iRedisCacheService;
    @Autowired
    private CouponService couponService;

    @Override
    public void onMessage(ConsumerMessage<String> message) {
        //原始消息内容
        String messageContent = message.getMessage();
        log.info("MqAllCouponOfflineReversal消费,topic:{},mesgId:{},messageContent:{}", message.getTopic(), message.getMsgId(), messageContent);
        //消息内容为空,返回
        if (StringUtils.isBlank(messageContent)) {
            log.info("MqAllCouponOfflineReversal消费,消息内容为空");
            return;
        }
        //反序列化
        JSONObject couponReversalRequestVOJson = JSON.parseObject(messageContent);
        CouponReversalRequestVO couponReversalRequestVO = couponReversalRequestVOJson.toJavaObject(CouponReversalRequestVO.class);
        //入参为空,返回
        if (couponReversalRequestVO == null) {
            log.info("MqAllCouponOfflineReversal消费,反序列化后couponReversalRequestVO对象内容为空,直接返回");
            return;
        }
        //品牌code
        if (StringUtils.isBlank(couponReversalRequestVO.getBrandCode())) {
            log.info("MqAllCouponOfflineReversal消费,品牌code为空,直接返回");
            return;
        }
        //优惠券code
        if (StringUtils.isBlank(couponReversalRequestVO.getCouponCode())) {
            log.info("MqAllCouponOfflineReversal消费,couponCode为空,直接返回");
            return;
        }
        //公司code
        String companyCode = couponReversalRequestVOJson.getString("companyCode");
        if (StringUtils.isBlank(companyCode)) {
            log.info("MqAllCouponOfflineReversal消费,companyCode为空,直接返回");
            return;
        }
        //获取公司id
        CompanyCacheDto companyCache = iRedisCacheService.getCompanyCache(companyCode);
        couponReversalRequestVO.setSysCompanyId(companyCache.getCompanyId());
        //优惠券回退服务
        ResponseData reversalRes = couponService.reversal(couponReversalRequestVO);
        log.info("MqAllCouponOfflineReversal消费,消费完成,reversalRes:{}", JacksonUtil.bean2Json(reversalRes));
    }
}
