/*
 * Runs the online stage of a batch send across all channels. It parses the definition, request and
 * batch JSON strings and refreshes the offline product code from the stored definition. It issues
 * the coupons through allChannelOnLine with the synchronising status, then forwards the inputs
 * plus the resulting entity list to the same topic and tags. There is no try block here, so
 * exceptions reach the consumer framework as they are, and this class does not mark the batch as
 * failed.
 */
package com.quatatec.couponservice.rocketmq.impl;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.rocketmq.messagelisterner.MqConsumerService;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQProducerService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.utils.redisutils.RedisClient;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("tagSendCouponService")
public class TagSendCouponServiceImpl implements MqConsumerService {
    private static final Logger log = LoggerFactory.getLogger(TagSendCouponServiceImpl.class);

    @Autowired
    private SendCouponMqService sendCouponMqService;
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPoMapper;
    @Autowired
    private RedisClient redisClient;
    @Autowired
    private RocketMQProducerService rocketMqProducerService;



    @Override
    public void actionConsumer(ConsumerMessage<JSONObject> message) {
        log.info("TagSendCouponServiceImpl解析成功："+message.getMessage());
        JSONObject body = message.getMessage();
        CouponDefinitionPOWithBLOBs definitionPo = JacksonUtil.json2Objs(body.getString("definitionPO"),CouponDefinitionPOWithBLOBs.class);
        CouponDefinitionPOWithBLOBs couponDefinitionPoWithBlobs = couponDefinitionPoMapper.selectByPrimaryKey(definitionPo.getCouponDefinitionId());
        // Only the offline product code is refreshed from the database; a missing row makes this
        // line throw.
        definitionPo.setOfflinePrdCode(couponDefinitionPoWithBlobs.getOfflinePrdCode());
        SendCouponBatchRequestVO requestVo = JacksonUtil.json2Objs(body.getString("requestVO"),SendCouponBatchRequestVO.class);
        CouponBatchSendRecordPO batchPo = JacksonUtil.json2Objs(body.getString("batchPO"),CouponBatchSendRecordPO.class);
        // A batch whose biz code equals this literal is consumed and acknowledged without issuing
        // anything.
        if ("154485".equals(batchPo.getBizCode())){
            log.info("排除154485");
            return;
        }
        // All issuing for the batch happens in this one call, and its result decides whether
        // anything is forwarded.
        List<CouponEntityPO>  entityPoList = sendCouponMqService.allChannelOnLine(definitionPo,requestVo,batchPo,SystemConstants.COUPON_STATUS_SYNCHROING);
        // A null or empty list ends the consume with no second-stage message.
        if (CollectionUtils.isEmpty(entityPoList)){
            return;
        }
        log.info("线上逻辑处理完成, 扔到第二层topic"+message.getTopic());
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("definitionPO",JSONObject.toJSONString(definitionPo));
        jsonObject.put("requestVO",JSONObject.toJSONString(requestVo));
        jsonObject.put("batchPO",JSONObject.toJSONString(batchPo));
        // The whole list is sent under entityPOList, unlike the single-coupon flows, which use
        // couponEntityPO.
        jsonObject.put("entityPOList",JSONObject.toJSONString(entityPoList));
        // The message goes out on the incoming topic and tags, and the definition's company id is
        // passed along with it.
        rocketMqProducerService.sendOfflineMessage(message.getTopic(),message.getTags(), jsonObject,definitionPo.getSysCompanyId());
    }



}
