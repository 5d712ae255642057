/*
 * Consumes a message carrying a coupon definition, batch record, batch request and one coupon
 * entity, and pushes that single coupon to the offline sync through SendCouponMqService. A Redis
 * marker keyed by the coupon code turns redelivered messages into no-ops: it is checked first and
 * written only after the sync call returns. Any failure inside the try marks the batch as failed
 * and is rethrown as BizException.
 */
package com.quatatec.couponservice.offlinemq.offlineimpl;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.CouponStatusUpdateBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.offlinemq.messageofflinelisterner.MqOfflineConsumerService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.utils.exception.BizException;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.utils.redisutils.RedisTemplateServiceImpl;
import com.quatatec.utils.responseinfo.ResponseData;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service("tagPreEmpSendOfflineCouponService")
public class TagPreEmpSendOfflineCouponServiceImpl implements MqOfflineConsumerService {

    @Autowired
    private SendCouponMqService sendCouponMqService;

    @Autowired
    private RedisTemplateServiceImpl<String, String> redisTemplateService;

    @Override
    public void actionConsumerOffline(ConsumerMessage<JSONObject> consumerMessage) {
        log.info("TagPreEmpSendOfflineCouponServiceImpl解析成功：" + consumerMessage.getMessage());
        JSONObject jsonObject = consumerMessage.getMessage();
        // Each payload field is a JSON string nested in the message. They are parsed before the
        // try, so a parse error propagates without the batch being marked as failed.
        CouponDefinitionPOWithBLOBs definitionPO = JacksonUtil.json2Objs(jsonObject.getString("definitionPO"), CouponDefinitionPOWithBLOBs.class);
        CouponBatchSendRecordPO batchPO = JacksonUtil.json2Objs(jsonObject.getString("batchPO"), CouponBatchSendRecordPO.class);
        SendCouponBatchRequestVO requestVO = JacksonUtil.json2Objs(jsonObject.getString("requestVO"), SendCouponBatchRequestVO.class);
        CouponEntityPO couponEntityPO = JacksonUtil.json2Objs(jsonObject.getString("couponEntityPO"), CouponEntityPO.class);
        try {
            // A null couponEntityPO fails here, inside the try, so it is handled like any other
            // send failure.
            String exitStr = redisTemplateService.stringGetStringByKey("coupon:mqConsumer:offline:" + couponEntityPO.getCouponCode());
            if (StringUtils.isNotEmpty(exitStr)) {
                log.info("TagPreEmpSendOfflineCouponServiceImpl 消息已经被消费过："+couponEntityPO.getCouponCode());
                return;
            }
            // The sync call takes a list, so the single entity is wrapped in a list of capacity
            // one.
            List<CouponEntityPO> listEntityPO = new ArrayList<>(1);
            listEntityPO.add(couponEntityPO);
            // The request type is overwritten with 1 on every message before the sync call.
            requestVO.setType(1);
            ResponseData<CouponStatusUpdateBatchRequestVO> responseData = sendCouponMqService.sendCouponBatchOfflineSync(definitionPO, listEntityPO, batchPO, requestVO);
            // After the sync returns, the marker below stores the entity JSON under the same key
            // for 3*24*60*60*1000 = 259,200,000 units, which fits in an int; the unit is set by
            // the Redis helper. If the sync throws, no marker is written, so a redelivery runs the
            // sync again.
            log.info("sendCouponMqService同步到线下：" + responseData.getMessage());

            //记录已消费标记，防止重复消费
            redisTemplateService.stringSetValueAndExpireTime("coupon:mqConsumer:offline:" + couponEntityPO.getCouponCode(), JSONObject.toJSONString(couponEntityPO), 3 * 24 * 60 * 60 * 1000);
        } catch (Exception e) {
            // On failure the batch is flagged through updateSendCouponBatchException with 1, then
            // a BizException carrying the message id is thrown so the failure leaves this method
            // instead of being swallowed.
            log.error("发券异常异常!" + e.getMessage(), e);
            //标记批次发送异常
            sendCouponMqService.updateSendCouponBatchException(batchPO, 1 ,definitionPO);
            throw new BizException("消费异常：" + consumerMessage.getMsgId());
        }
    }


}
