/*
 * Consumes a batch offline-send message, syncs its coupon entities to the offline side through
 * SendCouponMqService, and may then forward the unchanged message to the
 * WM_TOPIC_OMNI_CHANNEL_COUPON topic. Duplicates are caught with a Redis marker built from the
 * batch send detail code and the first coupon code. Messages already marked, or redelivered more
 * than three times, return early. Whether to forward depends on the definition's company id and
 * use channel; for the wmCompanyId case it also depends on a member lookup through
 * MemberInfoApiService. Any exception inside the try marks the batch as failed and is rethrown as
 * BizException.
 */
package com.quatatec.couponservice.offlinemq.offlineimpl;

import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.producer.Destination;
import cn.quatatec.rocketmq.spring.core.producer.RocketMQTemplate;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.CouponStatusUpdateBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.offlinemq.messageofflinelisterner.MqOfflineConsumerService;
import com.quatatec.couponservice.offlinemq.offlinerocketutils.WmRocketMQConstant;
import com.quatatec.couponservice.service.CouponEntityService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.utils.exception.BizException;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.utils.redisutils.RedisTemplateServiceImpl;
import com.quatatec.utils.responseinfo.ResponseData;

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
@Service("tagSendOfflineCouponService")
public class TagSendOfflineCouponServiceImpl implements MqOfflineConsumerService {

    @Value("${361wm.wmCompanyId}")
    private Long wmCompanyId;

    @Value("${mjwm.wmCompanyId}")
    private Long mjWmCompanyId;

    /**
     * Built by splitting the weimeng.companyIdList property on commas, with Spring converting each
     * piece to Long, e.g. "101,202" gives [101, 202]. contains() below compares it against
     * definitionPO.getSysCompanyId().
     */
    @Value("#{'${weimeng.companyIdList}'.split(',')}")
    private List<Long> weimengCompanyIdList;

    @Autowired
    private SendCouponMqService sendCouponMqService;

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
        CouponBatchSendRecordPO batchPO = JacksonUtil.json2Objs(jsonObject.getString("batchPO"), CouponBatchSendRecordPO.class);
        // A message whose batch biz code is exactly "154485" is dropped before anything else, with
        // no sync and no marker.
        if("154485".equals(batchPO.getBizCode())){
            log.info("排除154485");
            return;
        }
        SendCouponBatchRequestVO requestVO = JacksonUtil.json2Objs(jsonObject.getString("requestVO"), SendCouponBatchRequestVO.class);
        // entityPOList must not be empty, because element 0 supplies the coupon code for the
        // marker key. An empty list throws inside the try and is handled as a send failure.
        List<CouponEntityPO> entityPOList = JacksonUtil.json2List(jsonObject.getString("entityPOList"), CouponEntityPO.class);
        try {
            // Example: detail code "D1" and first coupon "C9" give the key
            // "coupon:mqConsumer:offline:offline_coupon_D1_C9". The other coupons in the list are
            // not part of the key.
            String exitStr = redisTemplateService.stringGetStringByKey("coupon:mqConsumer:offline:" + "offline_coupon_" + requestVO.getBatchSendCodeDetail() + "_" + entityPOList.get(0).getCouponCode());
            // With reconsumeTimes of 4 or more the method returns normally, without syncing and
            // without writing the marker.
            if (StringUtils.isNotEmpty(exitStr) || consumerMessage.getReconsumeTimes() > 3) {
                log.info("TagSendOfflineCouponServiceImpl 消息已经被消费过："+"offline_coupon_" + requestVO.getBatchSendCodeDetail() + "_" + entityPOList.get(0).getCouponCode()+"\t"+consumerMessage.getReconsumeTimes()+"\t"+entityPOList.get(0).getCouponCode());
                return;
            }
            // The sync runs before the forward and before the marker write. If either of those
            // later steps throws, a redelivery repeats the sync.
            ResponseData<CouponStatusUpdateBatchRequestVO> responseData = sendCouponMqService.sendCouponBatchOfflineSync(definitionPO, entityPOList, batchPO, requestVO);
            log.info("sendCouponMqService同步到线下：" + responseData.getMessage());

            // The first branch needs the company to be in weimengCompanyIdList and the use channel
            // to be USE_CHANNEL_ANY, and it forwards whatever the sync returned. The else branch
            // applies only to wmCompanyId, requires a SUCCESS response code and checks the
            // member's channels first.
            log.info("actionConsumerOffline definitionPo:{},weimengCompanyIdList :{}",JacksonUtil.bean2Json(definitionPO),JacksonUtil.bean2Json(weimengCompanyIdList));
            //通用渠道券同步到微盟
            if(!CollectionUtils.isEmpty(weimengCompanyIdList)
                    && weimengCompanyIdList.contains(definitionPO.getSysCompanyId())
                    && SystemConstants.USE_CHANNEL_ANY.equals(definitionPO.getUseChannel())){
                sendMessageToWm(jsonObject);
            }else if(responseData.getCode() == SysResponseEnum.SUCCESS.getCode() && wmCompanyId.equals(definitionPO.getSysCompanyId()) && SystemConstants.USE_CHANNEL_ANY.equals(definitionPO.getUseChannel())){
                MemberInfoModel memberInfoModel = new MemberInfoModel();
                memberInfoModel.setBrandId(definitionPO.getSysBrandId());
                // Only the first member in memberListManual is looked up. A null or empty list
                // throws and goes to the catch.
                memberInfoModel.setMemberCode(requestVO.getMemberListManual().get(0).getMemberCode());
                ResponseData<MemberInfoModel> singleMemberModel = memberInfoApiService.getSingleMemberModel(memberInfoModel);
                if (singleMemberModel.getCode() == SysResponseEnum.SUCCESS.getCode() && singleMemberModel.getData() != null){
                    log.info("获取当前会员信息：{}", JSONObject.toJSONString(singleMemberModel.getData()));
                    MemberInfoModel memberInfoModel1 = singleMemberModel.getData();
                    Long openCardChannelId = memberInfoModel1.getOpenCardChannelId();
                    String allChannelIds = memberInfoModel1.getAllChannelIds();
                    //会员渠道包含8时发往微盟
                    if (Long.valueOf(8L).equals(openCardChannelId) || ArrayUtils.contains(StringUtils.split(allChannelIds, ','), "8")){
                        sendMessageToWm(jsonObject);
                    }
                }
            }
            //记录已消费标记，防止重复消费
            redisTemplateService.stringSetValueAndExpireTime("coupon:mqConsumer:offline:" + "offline_coupon_" + requestVO.getBatchSendCodeDetail() + "_" + entityPOList.get(0).getCouponCode(), "1", 3 * 24 * 60 * 60 * 1000);
        } catch (Exception e) {
            // The "1" marker, kept for 3*24*60*60*1000 = 259,200,000 units of the Redis helper, is
            // skipped on any exception. Without it a redelivery within the three-retry limit
            // reruns the flow. Here the batch is flagged with 1 and a BizException with the
            // message id is rethrown.
            log.error("发券异常异常!" + e.getMessage(), e);
            //标记批次发送异常
            sendCouponMqService.updateSendCouponBatchException(batchPO, 1 ,definitionPO);
            throw new BizException("消费异常：" + consumerMessage.getMsgId());
        }
    }

    /**
     * Forwards the inbound JSON exactly as received, including batchPO and every entity, to the
     * WM_TOPIC_OMNI_CHANNEL_COUPON topic and logs the returned SendResult.
     */
    private void sendMessageToWm(JSONObject jsonObject){
        log.info("TagSendOfflineCouponServiceImpl mq send param:{}", jsonObject);
        SendResult send = rocketMQTemplate.send(Destination.builder().topic(WmRocketMQConstant.WM_TOPIC_OMNI_CHANNEL_COUPON).build(), jsonObject);
        log.info("TagSendOfflineCouponServiceImpl mq sendResult result:{}",send.toString());
    }
}
