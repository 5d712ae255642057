/*
 * Consumes a single-coupon send message, hands it to SendCouponService.asyncOfflineSimple, and may
 * then build and publish a reshaped message to the WM_TOPIC_OMNI_CHANNEL_COUPON topic. Duplicates
 * are caught with the Redis key "coupon:mqConsumer:offline:" plus the coupon code, the same key
 * form the pre-emption consumer uses, so a coupon marked by either consumer is skipped by both.
 * Messages redelivered more than three times also return early. Forwarding needs a successful
 * member lookup, which supplies the offline card number put in the outgoing payload. Failures are
 * logged and rethrown as BizException without flagging any batch.
 */
package com.quatatec.couponservice.offlinemq.offlineimpl;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.producer.Destination;
import cn.quatatec.rocketmq.spring.core.producer.RocketMQTemplate;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.offlinemq.messageofflinelisterner.MqOfflineConsumerService;
import com.quatatec.couponservice.offlinemq.offlinerocketutils.WmRocketMQConstant;
import com.quatatec.couponservice.service.CouponEntityService;
import com.quatatec.couponservice.service.SendCouponService;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;
import com.quatatec.utils.exception.BizException;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.utils.redisutils.RedisTemplateServiceImpl;
import com.quatatec.utils.responseinfo.ResponseData;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.producer.SendResult;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Slf4j
@Service("tagSimpleSendOfflineCouponService")
public class TagSimpleSendOfflineCouponServiceImpl implements MqOfflineConsumerService {

    @Value("${361wm.wmCompanyId}")
    private Long wmCompanyId;

    @Value("${mjwm.wmCompanyId}")
    private Long mjWmCompanyId;

    /**
     * A comma-split list that Spring converts to Long. It only decides whether the first
     * forwarding branch below applies.
     */
    @Value("#{'${weimeng.companyIdList}'.split(',')}")
    private List<Long> weimengCompanyIdList;

    @Autowired
    private SendCouponService sendCouponService;

    @Autowired
    private RedisTemplateServiceImpl<String, String> redisTemplateService;

    @Autowired
    private RocketMQTemplate rocketMQTemplate;

    @Autowired
    private MemberInfoApiService memberInfoApiService;

    @Autowired
    private CouponEntityService couponEntityService;

    @Override
    public void actionConsumerOffline(ConsumerMessage<JSONObject> consumerMessage) {
        log.info("TagSendOfflineCouponServiceImpl解析成功：" + consumerMessage.getMessage());
        JSONObject jsonObject = consumerMessage.getMessage();
        CouponDefinitionPOWithBLOBs definitionPO = JacksonUtil.json2Objs(jsonObject.getString("definitionPO"), CouponDefinitionPOWithBLOBs.class);
        CouponEntityPO entityPO = JacksonUtil.json2Objs(jsonObject.getString("entityPO"), CouponEntityPO.class);
        // The whole message JSON, not a nested field, is mapped onto SendCouponSimpleRequestVO, so
        // its fields come from the top-level keys. definitionPO and entityPO instead come from
        // nested JSON strings.
        SendCouponSimpleRequestVO sendCouponSimpleRequestVO = JacksonUtil.json2Objs(jsonObject.toJSONString(), SendCouponSimpleRequestVO.class);
        try {
            // A null entityPO throws here, inside the try, and becomes a BizException.
            String exitStr = redisTemplateService.stringGetStringByKey("coupon:mqConsumer:offline:" + entityPO.getCouponCode());
            // Example: with reconsumeTimes 4 the method returns without calling asyncOfflineSimple
            // or writing the marker.
            if (StringUtils.isNotEmpty(exitStr) || consumerMessage.getReconsumeTimes() > 3) {
                log.info("TagPreEmpSendOfflineCouponServiceImpl 消息已经被消费过："+entityPO.getCouponCode()+"\t"+consumerMessage.getReconsumeTimes());
                return;
            }
            // asyncOfflineSimple returns nothing used here, so unlike the batch consumer the
            // forwarding branches below do not depend on a response code.
            sendCouponService.asyncOfflineSimple(sendCouponSimpleRequestVO, definitionPO, entityPO);

            log.info("actionConsumerOffline1 definitionPo:{}",JacksonUtil.bean2Json(definitionPO));
            //通用渠道券同步到微盟
            if(!CollectionUtils.isEmpty(weimengCompanyIdList)
                    && weimengCompanyIdList.contains(definitionPO.getSysCompanyId())
                    && SystemConstants.USE_CHANNEL_ANY.equals(definitionPO.getUseChannel())){
                //查询会员线下卡号
                MemberInfoModel memberInfoModel = new MemberInfoModel();
                // In this branch any member that is found is forwarded, whatever channels they
                // hold. A failed lookup or null data skips the forward, but the marker is still
                // written.
                memberInfoModel.setBrandId(definitionPO.getSysBrandId());
                memberInfoModel.setMemberCode(entityPO.getMemberCode());
                ResponseData<MemberInfoModel> singleMemberModel = memberInfoApiService.getSingleMemberModel(memberInfoModel);
                if (singleMemberModel.getCode() == SysResponseEnum.SUCCESS.getCode() && singleMemberModel.getData() != null){
                    sendMessageToWm(definitionPO, entityPO, singleMemberModel.getData().getOfflineCardNo());
                }
            }else if(wmCompanyId.equals(definitionPO.getSysCompanyId())
                    && SystemConstants.USE_CHANNEL_ANY.equals(definitionPO.getUseChannel())){
                // Reached only when the company is not in weimengCompanyIdList, equals wmCompanyId
                // and the use channel is USE_CHANNEL_ANY. Here the member must also pass the
                // channel-8 check before anything is forwarded.
                MemberInfoModel memberInfoModel = new MemberInfoModel();
                memberInfoModel.setBrandId(definitionPO.getSysBrandId());
                memberInfoModel.setMemberCode(entityPO.getMemberCode());
                ResponseData<MemberInfoModel> singleMemberModel = memberInfoApiService.getSingleMemberModel(memberInfoModel);
                if (singleMemberModel.getCode() == SysResponseEnum.SUCCESS.getCode() && singleMemberModel.getData() != null){
                    log.info("当前memberCode:{},获取当前会员信息：{}",entityPO.getMemberCode(), JSONObject.toJSONString(singleMemberModel.getData()));
                    MemberInfoModel memberInfoModel1 = singleMemberModel.getData();
                    Long openCardChannelId = memberInfoModel1.getOpenCardChannelId();
                    String allChannelIds = memberInfoModel1.getAllChannelIds();
                    //会员渠道包含8时发往微盟
                    if (Long.valueOf(8L).equals(openCardChannelId) || ArrayUtils.contains(StringUtils.split(allChannelIds, ','), "8")){
                        sendMessageToWm(definitionPO, entityPO, memberInfoModel1.getOfflineCardNo());
                    }
                }
            }
            //记录已消费标记，防止重复消费
            redisTemplateService.stringSetValueAndExpireTime("coupon:mqConsumer:offline:" + entityPO.getCouponCode(), "1", 3 * 24 * 60 * 60 * 1000);
        } catch (Exception e) {
            // The "1" marker written above, kept for 3*24*60*60*1000 = 259,200,000 units of the
            // Redis helper (this fits in an int), is skipped on any exception. A redelivery then
            // reruns the whole flow, including asyncOfflineSimple. Only the message id is
            // reported, and no batch record is flagged.
            log.error("发券异常异常!" + e.getMessage(), e);
            throw new BizException("消费异常：" + consumerMessage.getMsgId());
        }
    }

    /**
     * Builds a payload under the keys definitionPO, requestVO and entityPOList, each holding a
     * JSON string, the same keys and string encoding that TagSendOfflineCouponServiceImpl reads
     * with getString. The payload has no batchPO.
     */
    private void sendMessageToWm(CouponDefinitionPOWithBLOBs definitionPO, CouponEntityPO entityPO, String cardNo){
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("definitionPO",JSONObject.toJSONString(definitionPO));

        MemberInfoSimpleVO memberInfoSimpleVO = new MemberInfoSimpleVO();
        memberInfoSimpleVO.setCardNo(cardNo);
        // The request holds one member whose only field set is the card number, so readers that
        // look up memberListManual.get(0) find the card but no memberCode.
        SendCouponBatchRequestVO sendCouponBatchRequestVO = new SendCouponBatchRequestVO();
        List<MemberInfoSimpleVO> memberList = Lists.newArrayList();
        memberList.add(memberInfoSimpleVO);
        sendCouponBatchRequestVO.setMemberListManual(memberList);
        jsonObject.put("requestVO", JSONObject.toJSONString(sendCouponBatchRequestVO));

        // The entity is wrapped in a one-element list so readers that take element 0 of
        // entityPOList get this coupon.
        List<CouponEntityPO> entityPOList = Lists.newArrayList();
        entityPOList.add(entityPO);
        jsonObject.put("entityPOList",JSONObject.toJSONString(entityPOList));

        log.info("TagSimpleSendOfflineCouponServiceImpl mq send param:{}", JSONObject.toJSONString(jsonObject));
        // Unlike the batch consumer, this sends the newly built object rather than the inbound
        // message, and the returned SendResult is logged.
        SendResult send = rocketMQTemplate.send(Destination.builder().topic(WmRocketMQConstant.WM_TOPIC_OMNI_CHANNEL_COUPON).build(), jsonObject);
        log.info("TagSimpleSendOfflineCouponServiceImpl mq sendResult result:{}",send.toString());
    }
}
