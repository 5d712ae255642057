/*
 * Runs the online stage of issuing one pre-issued coupon. It parses the definition, request and
 * batch JSON strings from the body, then replaces the definition's offline product code with the
 * stored one. It saves the coupon entity with the synchronising status. It then republishes a body
 * holding the three inputs plus the saved entity to the same topic and tags through
 * sendOfflineMessage. Alipay voucher batches are also published to a fixed topic and tag. Any
 * failure after parsing marks the batch as failed and rethrows with the message id.
 */
package com.quatatec.couponservice.rocketmq.impl;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.rocketmq.messagelisterner.MqConsumerService;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQProducerService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.utils.exception.BizException;
import com.quatatec.couponservice.common.utils.JacksonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("tagPreEmpSendCouponService")
public class TagPreEmpSendCouponServiceImpl implements MqConsumerService {
    private static final Logger log = LoggerFactory.getLogger(TagPreEmpSendCouponServiceImpl.class);

    @Autowired
    private SendCouponMqService sendCouponMqService;
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPoMapper;
    @Autowired
    private RocketMQProducerService rocketMqProducerService;



    @Override
    public void actionConsumer(ConsumerMessage<JSONObject> message) {
        log.info("TagPreEmpSendCouponServiceImpl解析成功："+message.getMessage());
        JSONObject body = message.getMessage();
        CouponDefinitionPOWithBLOBs definitionPo = JacksonUtil.json2Objs(body.getString("definitionPO"), CouponDefinitionPOWithBLOBs.class);
        // Only the offline product code is taken from the stored row; every other definition field
        // comes from the message. If no row exists, the next line throws outside the try block, so
        // the batch is not marked as failed.
        CouponDefinitionPOWithBLOBs couponDefinitionPoWithBlobs = couponDefinitionPoMapper.selectByPrimaryKey(definitionPo.getCouponDefinitionId());
        definitionPo.setOfflinePrdCode(couponDefinitionPoWithBlobs.getOfflinePrdCode());
        CouponBatchSendRecordPO batchPo = JacksonUtil.json2Objs(body.getString("batchPO"), CouponBatchSendRecordPO.class);
        SendCouponBatchRequestVO requestVo = JacksonUtil.json2Objs(body.getString("requestVO"), SendCouponBatchRequestVO.class);
        try {
            // The synchronising status leaves the entity pending until the stage that consumes the
            // forwarded message handles it. The returned entity is what gets forwarded.
            CouponEntityPO couponEntityPo = sendCouponMqService.savePreCouponEmpEntitySingle(definitionPo, requestVo, batchPo.getCouponBatchSendRecordId(), SystemConstants.COUPON_STATUS_SYNCHROING);
            log.info("线上逻辑处理完成, 扔到第二层topic"+message.getTopic());
            // The forwarded body keeps the incoming key names, each value a JSON string, and adds
            // couponEntityPO for the saved entity.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("definitionPO", JSONObject.toJSONString(definitionPo));
            jsonObject.put("requestVO", JSONObject.toJSONString(requestVo));
            jsonObject.put("batchPO", JSONObject.toJSONString(batchPo));
            jsonObject.put("couponEntityPO", JSONObject.toJSONString(couponEntityPo));
            // The message goes out on the incoming topic and tags, and the definition's company id
            // is passed along with it.
            rocketMqProducerService.sendOfflineMessage(message.getTopic(), message.getTags(), jsonObject, definitionPo.getSysCompanyId());
            // The enum code is the receiver of equals, so a null biz type on the batch simply
            // skips this branch.
            if (SendTypeEnum.SEND_ALIPAY_VOUCHER.getCode().equals(batchPo.getBizType())) {
                String topic = "ACTIVITY_SEND_COUPON_ONLINE_SUCCESS_MQ";
                String tag = "ALIPAY_VOUCHER";
                // The same body already sent to the offline stage is reused here.
                rocketMqProducerService.sendMktCenterMessage(topic, tag, jsonObject);
            }
        } catch (Exception e) {
            log.error("发券异常异常!" + e.getMessage(), e);
            // This also covers a failed publish after the entity was saved, so the batch can be
            // marked as failed even though a coupon row exists.
            sendCouponMqService.updateSendCouponBatchException(batchPo, 1, definitionPo);
            throw new BizException("消费异常："+ message.getMsgId());
        }
    }
}
