/*
 * Consumes the single online-channel batch message, whose definitionPO, requestVO and batchPO
 * string keys match those written by the batch sendCoupon in MQSendCouponService. It issues
 * coupons through SendCouponMqService.onLine with unused status and then publishes the resulting
 * entities through sendWechatMessage. The onLine call runs outside the try block, so its
 * exceptions reach the caller, while failures in building or sending the notice are only logged.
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

@Service("tagOnlineSendCouponService")
public class TagOnlineSendCouponServiceImpl implements MqConsumerService {
    private static final Logger log = LoggerFactory.getLogger(TagOnlineSendCouponServiceImpl.class);
    @Autowired
    private SendCouponMqService sendCouponMqService;
    @Autowired
    private RocketMQProducerService rocketMqProducerService;
    @Autowired
    private RedisClient redisClient;

    @Override
    public void actionConsumer(ConsumerMessage<JSONObject> message) {
        JSONObject body = message.getMessage();
        CouponDefinitionPOWithBLOBs definitionPo = JacksonUtil.json2Objs(body.getString("definitionPO"), CouponDefinitionPOWithBLOBs.class);
        SendCouponBatchRequestVO requestVO = JacksonUtil.json2Objs(body.getString("requestVO"), SendCouponBatchRequestVO.class);
        CouponBatchSendRecordPO batchPo = JacksonUtil.json2Objs(body.getString("batchPO"), CouponBatchSendRecordPO.class);
        //线上逻辑
        List<CouponEntityPO> entityPoList = sendCouponMqService.onLine(definitionPo, requestVO, batchPo, SystemConstants.COUPON_STATUS_UNUSED);
        try {
            // A null or empty entity list publishes nothing.
            if (!CollectionUtils.isEmpty(entityPoList)) {
                // 提交发券操作
                JSONObject jsonObject = new JSONObject();
                // All three entries are stored as JSON strings, the same layout
                // TagDifindustryCouponServiceImpl uses for its online notice.
                jsonObject.put("definitionPO", JSONObject.toJSONString(definitionPo));
                jsonObject.put("entityPOList", JSONObject.toJSONString(entityPoList));
                jsonObject.put("requestVO", JSONObject.toJSONString(requestVO));
                // Batch sends publish only when isSendLastCoupon is 1, so a batch with the flag at
                // 0 gets no notice, and the flag must be non-null. Any other or missing business
                // type, or a null request, always publishes, using the incoming topic and tags.
                if (requestVO != null && SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(requestVO.getBusinessType())) {
                    if (1 == requestVO.getIsSendLastCoupon().byteValue()) {
                        //发微信消息
                        rocketMqProducerService.sendWechatMessage(message.getTopic(), message.getTags(), jsonObject, definitionPo.getSysCompanyId());
                        log.info("TagOnlineSendCouponService线上券发送消息");
                    }
                } else {
                    //发微信消息
                    rocketMqProducerService.sendWechatMessage(message.getTopic(), message.getTags(), jsonObject, definitionPo.getSysCompanyId());
                    log.info("TagOnlineSendCouponService线上券发送消息");
                }
            }

        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so actionConsumer returns normally after a
            // failed notice.
            log.error("批量发券消息接口异常!" + e.getMessage(), e);
        }
    }
}
