/*
 * Consumes a difindustry coupon message: it parses the request, the difindustry bo and the batch
 * record from their JSON-string entries and hands the bo to CouponDifindustryService to issue
 * coupons. On success it updates the manual-task counters for batch sends and then routes the
 * issued coupon entities. Entities with member code "1" are synced offline; the rest either
 * trigger an online notice or are forwarded as a second-layer offline message. The keys read here
 * (requestVO, couponDifindustryBo, batchPO) are the ones MQSendCouponService.sendDifindustryCoupon
 * writes.
 */
package com.quatatec.couponservice.rocketmq.impl;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.models.bo.SendCouponDifindustryBo;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.CouponStatusUpdateBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.mappers.CouponManualPOMapper;
import com.quatatec.couponservice.rocketmq.messagelisterner.MqConsumerService;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQProducerService;
import com.quatatec.couponservice.service.CouponDifindustryService;
import com.quatatec.couponservice.service.CouponManualService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.couponservice.service.SendCouponService;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.utils.responseinfo.ResponseData;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service(value = "tagDifindustryCouponService")
public class TagDifindustryCouponServiceImpl implements MqConsumerService {
    private static final Logger log = LoggerFactory.getLogger(TagDifindustryCouponServiceImpl.class);
    @Autowired
    private CouponDifindustryService couponDifindustryService;
    @Autowired
    private RocketMQProducerService rocketMQProducerService;
    @Autowired
    private CouponManualService couponManualService;
    @Autowired
    private CouponManualPOMapper couponManualPOMapper;
    @Autowired
    private SendCouponMqService sendCouponMqService;
    @Autowired
    private SendCouponService sendCouponService;

    @Override
    public void actionConsumer(ConsumerMessage<JSONObject> message) {
        log.info("进入异业卷消费消息topic:{},tags:{},msg:{}", message.getTopic(), message.getTags(), message.getMessage());

        JSONObject jsonObject = message.getMessage();
        // There are two request copies: sendCouponBatchRequestVO, parsed from the separate
        // requestVO key, is the one changed and forwarded below, while requestVO, taken from
        // inside the bo, drives the business-type checks.
        SendCouponBatchRequestVO sendCouponBatchRequestVO = JacksonUtil.json2Objs((String) jsonObject.get("requestVO"), SendCouponBatchRequestVO.class);
        SendCouponDifindustryBo sendCouponDifindustryBo = JacksonUtil.json2Objs((String) jsonObject.get("couponDifindustryBo"), SendCouponDifindustryBo.class);
        CouponBatchSendRecordPO batchPo = JacksonUtil.json2Objs((String) jsonObject.get("batchPO"), CouponBatchSendRecordPO.class);
        CouponDefinitionPOWithBLOBs definitionPo = sendCouponDifindustryBo.getCouponDefinitionPOWithBLOBs();
        SendCouponBatchRequestVO requestVO = sendCouponDifindustryBo.getRequestVO();
        //主逻辑处理
        ResponseData<SendCouponBatchRequestVO> responseData = couponDifindustryService.consumeMqSendCoupon(sendCouponDifindustryBo, batchPo);

        // Only a success code leads to any follow-up; on any other code nothing is counted or
        // forwarded. The response data must be non-null here.
        if (SysResponseEnum.SUCCESS.getCode() == responseData.getCode()) {
            Integer sucessCount = responseData.getData().getSucessCount();
            Integer failCount = responseData.getData().getFailCount();
            // For manual batch sends the failure count is written against the business id, and the
            // task status is worked out again from the requested total and the success count.
            if (SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(requestVO.getBusinessType())) {
                couponManualPOMapper.updateCouponManualFailCount(failCount, 0, requestVO.getBusinessId());
                couponManualService.findAndUpdateTaskStatus(requestVO.getTotalNumber(), sucessCount, requestVO.getBusinessId());
            }
            //异业券mq同步（走线下）
            List<CouponEntityPO> entityPOList = responseData.getData().getEntityPOList();
            List<MemberInfoSimpleVO> memberListManual = responseData.getData().getMemberListManual();
            // A null or empty entity list ends processing after the counter update.
            if (entityPOList != null && !entityPOList.isEmpty()) {
                String topic = message.getTopic();
                String tags = message.getTags();
                CouponDefinitionPOWithBLOBs definitionPO = sendCouponDifindustryBo.getCouponDefinitionPOWithBLOBs();
                // Splits entities with member code "1" from the rest; member codes must be
                // non-null, since equals is called on them.
                List<CouponEntityPO> preEntityPOList = entityPOList.stream().filter(t -> t.getMemberCode().equals("1")).collect(Collectors.toList());
                List<CouponEntityPO> newEntityPOList = entityPOList.stream().filter(t -> !t.getMemberCode().equals("1")).collect(Collectors.toList());
                // The branches exclude each other: if any entity has member code "1", only that
                // group is handled here, e.g. entities with codes "1" and "A01" lead to an offline
                // sync of the first one only.
                if (CollectionUtils.isNotEmpty(preEntityPOList)) {
                    // The code-"1" group is synced offline for every channel except online, with
                    // the forwarded request's type set to 1 before the sync call.
                    if (!SystemConstants.USE_CHANNEL_ONLINE.equals(definitionPo.getUseChannel())) {
                        sendCouponBatchRequestVO.setType(1);
                        ResponseData<CouponStatusUpdateBatchRequestVO> sendResult = sendCouponMqService.sendCouponBatchOfflineSync(definitionPo, preEntityPOList, batchPo, sendCouponBatchRequestVO);
                        log.info("sendCouponMqService同步到线下：" + sendResult.getMessage());
                    }
                } else if (CollectionUtils.isNotEmpty(newEntityPOList)) {
                    if (SystemConstants.USE_CHANNEL_ONLINE.equals(definitionPo.getUseChannel()) || SystemConstants.USE_CHANNEL_INTEGRAL.equals(definitionPo.getUseChannel())) {
                        //线上发券 发通知
                        if (requestVO != null && SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(requestVO.getBusinessType())) {
                            // For batch sends a notice goes out only when isSendLastCoupon is 1,
                            // and that flag must be non-null; other business types always publish
                            // with the incoming topic and tags, and the entity list they send
                            // leaves out the code-"1" group.
                            if (1 == requestVO.getIsSendLastCoupon().byteValue()) {
                                log.info("手动发异业券 提示最后一张券到账");
                                sendCouponService.sendBatchLastCouponArrivalMessage(requestVO, definitionPO, newEntityPOList);
                            }
                        } else {
                            JSONObject json = new JSONObject();
                            json.put("definitionPO", JSONObject.toJSONString(definitionPO));
                            json.put("entityPOList", JSONObject.toJSONString(newEntityPOList));//预优惠券被过滤掉
                            json.put("requestVO", JSONObject.toJSONString(requestVO));
                            rocketMQProducerService.sendWechatMessage(topic, tags, json, definitionPO.getSysCompanyId());
                            log.info("TagOnlineSendCouponService线上券发送消息");
                        }
                    } else {
                        // Channels other than online and integral forward a second-layer message:
                        // the request carries the member list from the service response, and the
                        // batch record is re-tagged as SEND_COUPON_DIF.
                        log.info("线上逻辑处理完成, 扔到第二层topic" + message.getTopic());
                        sendCouponBatchRequestVO.setMemberListManual(memberListManual);
                        batchPo.setBizType(SendTypeEnum.SEND_COUPON_DIF.getCode());
                        JSONObject jsonObjectMq = new JSONObject();
                        jsonObjectMq.put("definitionPO", JSONObject.toJSONString(definitionPo));
                        // requestVO and batchPO are put as objects, while definitionPO and
                        // entityPOList are put as JSON strings, so a reader must handle both
                        // forms.
                        jsonObjectMq.put("requestVO", sendCouponBatchRequestVO);
                        jsonObjectMq.put("batchPO", batchPo);
                        jsonObjectMq.put("entityPOList", JSONObject.toJSONString(newEntityPOList));
                        rocketMQProducerService.sendOfflineMessage(message.getTopic(), message.getTags(), jsonObjectMq, definitionPo.getSysCompanyId());
                    }

                }

            }
        }


    }
}
