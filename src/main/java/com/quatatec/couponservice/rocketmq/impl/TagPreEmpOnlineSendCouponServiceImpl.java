/*
 * Runs the issue of one pre-issued coupon for a batch. The message body carries three JSON strings
 * under definitionPO, requestVO and batchPO, and each is parsed into its own object. The coupon
 * entity is saved directly with the unused status, and then the manual task's progress is updated.
 * If either step throws, the batch is marked as failed and a BizException carrying the message id
 * is thrown, so the consumer framework sees the consume as failed.
 */
package com.quatatec.couponservice.rocketmq.impl;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.rocketmq.messagelisterner.MqConsumerService;
import com.quatatec.couponservice.service.CouponManualService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.utils.exception.BizException;
import com.quatatec.couponservice.common.utils.JacksonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("tagPreEmpOnlineSendCouponService")
public class TagPreEmpOnlineSendCouponServiceImpl implements MqConsumerService {
    private static final Logger log = LoggerFactory.getLogger(TagPreEmpOnlineSendCouponServiceImpl.class);

    @Autowired
    private SendCouponMqService sendCouponMqService;
    @Autowired
    private CouponManualService couponManualService;


    @Override
    public void actionConsumer(ConsumerMessage<JSONObject> message) {
        JSONObject body = message.getMessage();
        log.info("TagPreEmpOnlineSendCouponServiceImpl解析成功："+body);
        // The three objects are parsed before the try block, so a missing or malformed key throws
        // without the batch being marked as failed.
        CouponDefinitionPOWithBLOBs definitionPo = JacksonUtil.json2Objs(body.getString("definitionPO"),CouponDefinitionPOWithBLOBs.class);
        SendCouponBatchRequestVO requestVo = JacksonUtil.json2Objs(body.getString("requestVO"),SendCouponBatchRequestVO.class);
        CouponBatchSendRecordPO batchPo = JacksonUtil.json2Objs(body.getString("batchPO"),CouponBatchSendRecordPO.class);
        try {
            // Saving with the unused status leaves the coupon usable at once, and nothing is
            // forwarded for a later stage.
            sendCouponMqService.savePreCouponEmpEntitySingle(definitionPo, requestVo, batchPo.getCouponBatchSendRecordId(), SystemConstants.COUPON_STATUS_UNUSED);
             // This runs only after the save has succeeded, so task progress is counted only for a
             // coupon that was stored.
             couponManualService.findAndUpdateTaskStatus(requestVo.getTotalNumber(),1,requestVo.getCouponManualId());
        } catch (Exception e) {
            log.error("发券异常异常!" + e.getMessage(), e);
            // The failure update gets the batch record and definition parsed from this same
            // message.
            sendCouponMqService.updateSendCouponBatchException(batchPo, 1,  definitionPo);
            throw new BizException("消费异常："+ message.getMsgId());
        }
    }
}
