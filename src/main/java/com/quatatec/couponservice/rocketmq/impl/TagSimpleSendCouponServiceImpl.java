/*
 * Runs the online stage of a simple coupon send, once per message id. The whole body is parsed as
 * a simple send request and passed to asyncOnlineSimple. That call's data must be a non-blank JSON
 * string containing definitionPO. After a Redis mark is set, the returned JSON, with the request
 * added under param, goes to the same topic and tags through sendOfflineMessage. The mark is
 * checked first, so a message whose online stage already succeeded returns without issuing again.
 */
package com.quatatec.couponservice.rocketmq.impl;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.couponservice.rocketmq.messagelisterner.MqConsumerService;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQConstants;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQProducerService;
import com.quatatec.couponservice.service.SendCouponService;
import com.quatatec.utils.exception.BizException;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.utils.redisutils.RedisClient;
import com.quatatec.utils.responseinfo.ResponseData;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("tagSimpleSendCouponService")
public class TagSimpleSendCouponServiceImpl implements MqConsumerService {
    private static final Logger log = LoggerFactory.getLogger(TagSimpleSendCouponServiceImpl.class);
    private static final Logger logger = LoggerFactory.getLogger(TagSimpleSendCouponServiceImpl.class);

    @Autowired
    private SendCouponService sendCouponService;
    @Autowired
    private RedisClient redisClient;
    @Autowired
    private RocketMQProducerService rocketMqProducerService;

    @Override
    public void actionConsumer(ConsumerMessage<JSONObject> message) {
        String msgId = message.getMsgId();
        // The mark is written once the online stage has issued the coupon, so a redelivery after a
        // failed attempt issues it. The mark lasts TOPIC_CONSUMER_CACHE seconds (two days).
        String key="coupon:mqConsumer:online:"+msgId;
        // Any non-null stored value counts as already handled.
        if (redisClient.get(key)!=null) {
            return;
        }
        JSONObject body = message.getMessage();
        // The request is the entire body, not a nested key as in the batch flows.
        SendCouponSimpleRequestVO param = JacksonUtil.json2Objs(body.toJSONString(),SendCouponSimpleRequestVO.class);
        logger.info("enter TagSimpleSendCouponServiceImpl simple method ,! TagSimpleSendCouponServiceImpl:{}", JSONObject.toJSONString(param));
        ResponseData<String> stringResponseData = sendCouponService.asyncOnlineSimple(param);
        // Null, empty or whitespace-only data throws before the mark is written, so a redelivery
        // runs the online stage again.
        if (StringUtils.isBlank(stringResponseData.getData())){
            throw new BizException("线上卷处理错误："+ message.getMsgId());
        }
        // The mark is written before the forward. If the publish below fails, a redelivery stops
        // at the mark check and is not published again.
        redisClient.set(key,true,RocketMQConstants.TOPIC_CONSUMER_CACHE);
        log.info("线上逻辑处理完成, 扔到第二层topic"+message.getTopic());
        JSONObject jsonObject = JSONObject.parseObject(stringResponseData.getData());
        // The definition is read only to get the company id for the publish.
        CouponDefinitionPOWithBLOBs definitionPo = JacksonUtil.json2Objs(jsonObject.getString("definitionPO"),CouponDefinitionPOWithBLOBs.class);
        // The request is added as a JSON string alongside the keys returned by the online stage.
        jsonObject.put("param",JSONObject.toJSONString(param));
        rocketMqProducerService.sendOfflineMessage(message.getTopic(),message.getTags(),jsonObject,definitionPo.getSysCompanyId());
    }
}
