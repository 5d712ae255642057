/*
 * Issues single coupons and writes batch send records. simple() only enqueues the request. The
 * asynchronous single send runs in two stages: asyncOnlineSimple stores the coupon and sends the
 * online notices, then asyncOfflineSimple pushes it to the store system using the definition and
 * entity from the first stage's answer. The push goes through the class-typed bean and all other
 * work through the interface. The batch record and its detail rows are linked by the batch send
 * code. sendMessageToWm forwards one coupon to the omni-channel topic.
 */
package com.quatatec.couponservice.service.impl;

import cn.quatatec.rocketmq.spring.core.producer.Destination;
import cn.quatatec.rocketmq.spring.core.producer.RocketMQTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.models.po.CouponBatchSendDetailPO;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.utils.BusinessCodeUtil;
import com.quatatec.couponservice.mappers.CouponBatchSendDetailPOMapper;
import com.quatatec.couponservice.mappers.CouponBatchSendRecordPOMapper;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.offlinemq.offlinerocketutils.WmRocketMQConstant;
import com.quatatec.couponservice.rocketmq.MQSendCouponService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.couponservice.service.SendCouponService;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;
import com.quatatec.utils.responseinfo.ResponseData;

import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.producer.SendResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Single coupon sends and batch send records. The sending itself (storing the coupons, the
 * WeChat/subscription/SMS notices, the push to the store system) is SendCouponMqServiceImpl's;
 * this class hands on to it. Injected by its class (TopicSendCouponConsumer,
 * TopicWebhookSendCouponConsumer), so it carries no @Async/@Transactional and is not proxied.
 */
@Service
public class SendCouponServiceImpl implements SendCouponService {

    private static final Logger logger = LoggerFactory.getLogger(SendCouponServiceImpl.class);

    /** Through the interface: its @Async and @Transactional methods. */
    @Autowired
    private SendCouponMqService sendCouponMqService;
    /** By class: sendCouponOffline is not on the interface. */
    @Autowired
    private SendCouponMqServiceImpl sendCouponMqServiceImpl;
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;
    @Autowired
    private CouponBatchSendRecordPOMapper couponBatchSendRecordPOMapper;
    @Autowired
    private CouponBatchSendDetailPOMapper couponBatchSendDetailPOMapper;
    @Autowired
    private MQSendCouponService mqSendCouponService;
    @Autowired
    private RocketMQTemplate rocketMQTemplate;

    /**
     * Puts the request on the coupon topic with the simple-send tag (one message), where
     * TagSimpleSendCouponServiceImpl issues it. Data: the message id.
     */
    @Override
    public ResponseData<String> simple(SendCouponSimpleRequestVO param) {
        // The answer carries only the broker's message id. The coupon itself is issued later, when
        // the message is consumed.
        return new ResponseData<>(mqSendCouponService.sendCoupon(param, 1).getMsgId());
    }

    @Override
    public ResponseData<String> asyncOnlineSimple(SendCouponSimpleRequestVO param) {
        // A null definition id skips the query. A missing definition and a blank member code both
        // answer FAILED with the coupon-not-exist message, and nothing is stored.
        CouponDefinitionPOWithBLOBs definitionPO = param.getCouponDefinitionId() == null ? null
                : couponDefinitionPOMapper.selectByPrimaryKey(param.getCouponDefinitionId());
        if (definitionPO == null || StringUtils.isBlank(param.getMemberCode())) {
            logger.info("asyncOnlineSimple: no definition {} or no member code {}", param.getCouponDefinitionId(), param.getMemberCode());
            return new ResponseData<>(SysResponseEnum.FAILED.getCode(), SysResponseEnum.COUPON_NOT_EXIST.getMessage());
        }
        Byte useChannel = definitionPO.getUseChannel();
        // Offline and any-channel coupons are stored with the syncing status, all others as
        // unused. These are the same two channels asyncOfflineSimple pushes.
        boolean offlineSync = SystemConstants.USE_CHANNEL_OFFLINE.equals(useChannel) || SystemConstants.USE_CHANNEL_ANY.equals(useChannel);

        // The single member is wrapped in a batch request so the batch saving path can be reused.
        // It holds exactly one member carrying only its member code.
        SendCouponBatchRequestVO requestVO = new SendCouponBatchRequestVO();
        MemberInfoSimpleVO member = new MemberInfoSimpleVO();
        member.setMemberCode(param.getMemberCode());
        requestVO.setMemberListManual(Lists.newArrayList(member));
        requestVO.setBusinessType(param.getSendType());
        requestVO.setBusinessId(param.getSendBussienId());
        requestVO.setBusinessName(param.getBusinessName());
        List<CouponEntityPO> entityPOList = sendCouponMqService.saveEntityList(definitionPO, requestVO, definitionPO.getCouponDefinitionId(),
                offlineSync ? SystemConstants.COUPON_STATUS_SYNCHROING : SystemConstants.COUPON_STATUS_UNUSED);
        // With one member in the request, the first saved entity is this send's coupon. This
        // assumes saveEntityList returns at least one entity.
        CouponEntityPO entityPO = entityPOList.get(0);

        // Only the online, integral and form-offline channels get online notices here; offline and
        // any-channel coupons get none in this stage.
        if (SystemConstants.USE_CHANNEL_ONLINE.equals(useChannel) || SystemConstants.USE_CHANNEL_INTEGRAL.equals(useChannel)
                || SystemConstants.USE_CHANNEL_FORM_OFFLINE.equals(useChannel)) {
            sendCouponMqService.sendCouponOnline(definitionPO, entityPO);
        }
        // The two objects as strings; the caller adds the request as "param" for the offline stage.
        JSONObject data = new JSONObject();
        // Each object is serialised to a string and then placed inside the JSON object. The data
        // is therefore a JSON string whose fields are themselves JSON strings, and a reader must
        // parse each field again.
        data.put("definitionPO", JSON.toJSONString(definitionPO));
        data.put("entityPO", JSON.toJSONString(entityPO));
        return new ResponseData<>(data.toJSONString());
    }

    @Override
    public ResponseData<String> asyncOfflineSimple(SendCouponSimpleRequestVO param, CouponDefinitionPOWithBLOBs definitionPO, CouponEntityPO entityPO) {
        Byte useChannel = definitionPO.getUseChannel();
        // Channels other than offline and any answer an empty success without a push, matching the
        // coupons that asyncOnlineSimple stored as syncing.
        if (!SystemConstants.USE_CHANNEL_OFFLINE.equals(useChannel) && !SystemConstants.USE_CHANNEL_ANY.equals(useChannel)) {
            return new ResponseData<>();
        }
        // COUPON_SEND_AGAIN_NO marks this as a first send, so a failed push goes to the fail log.
        return sendCouponOffline(definitionPO, entityPO, SystemConstants.COUPON_SEND_AGAIN_NO);
    }

    /**
     * The online notices (WeChat, subscription, SMS) of one stored coupon; sent asynchronously.
     */
    public ResponseData<String> sendCouponOnline(SendCouponSimpleRequestVO param, CouponDefinitionPOWithBLOBs definitionPO, CouponEntityPO entityPO) {
        // Returns an empty success at once. The answer does not report how the asynchronous
        // notices turned out.
        sendCouponMqService.sendCouponOnline(definitionPO, entityPO);
        return new ResponseData<>();
    }

    /**
     * Pushes one stored coupon to the store system; a failed first send is written to the fail log.
     */
    public ResponseData<String> sendCouponOffline(CouponDefinitionPOWithBLOBs definitionPO, CouponEntityPO entityPO, Integer ifSendAgain) {
        // Delegates to the class-typed bean, because this method is reachable only there.
        return sendCouponMqServiceImpl.sendCouponOffline(definitionPO, entityPO, ifSendAgain);
    }

    /**
     * The push of a targeted-marketing coupon; the same push as sendCouponOffline.
     */
    public ResponseData<String> sendCouponOfflineForMarketing(CouponDefinitionPOWithBLOBs definitionPO, CouponEntityPO entityPO, Integer ifSendAgain) {
        // No marketing-specific handling; ifSendAgain is passed through unchanged.
        return sendCouponMqServiceImpl.sendCouponOffline(definitionPO, entityPO, ifSendAgain);
    }

    /**
     * Sends one coupon for one card to wm_topic_omni_channel_coupon, in the body the offline
     * consumers send there: definitionPO, requestVO (one member with the card number) and
     * entityPOList, each as a JSON string.
     */
    public void sendMessageToWm(CouponDefinitionPOWithBLOBs definitionPO, CouponEntityPO entityPO, String cardNo) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("definitionPO", JSONObject.toJSONString(definitionPO));
        MemberInfoSimpleVO memberInfoSimpleVO = new MemberInfoSimpleVO();
        // The member carries only the card number, with no member code.
        memberInfoSimpleVO.setCardNo(cardNo);
        SendCouponBatchRequestVO requestVO = new SendCouponBatchRequestVO();
        requestVO.setMemberListManual(Lists.newArrayList(memberInfoSimpleVO));
        jsonObject.put("requestVO", JSONObject.toJSONString(requestVO));
        jsonObject.put("entityPOList", JSONObject.toJSONString(Lists.newArrayList(entityPO)));
        // Sent without a tag. The send result is only logged and nothing is returned to the
        // caller.
        SendResult send = rocketMQTemplate.send(Destination.builder().topic(WmRocketMQConstant.WM_TOPIC_OMNI_CHANNEL_COUPON).build(), jsonObject);
        logger.info("sendMessageToWm coupon {} card {}: {}", entityPO.getCouponCode(), cardNo, send);
    }

    /**
     * The arrival notice of the batch's coupons to their members (the online batch notice).
     */
    @Override
    public void sendBatchLastCouponArrivalMessage(SendCouponBatchRequestVO requestVO, CouponDefinitionPOWithBLOBs definitionPO, List<CouponEntityPO> entityPOList) {
        // A null or empty list sends no notice.
        if (CollectionUtils.isEmpty(entityPOList)) {
            return;
        }
        sendCouponMqService.sendCouponBatchOnline(definitionPO, entityPOList);
    }

    @Override
    public CouponBatchSendRecordPO saveNewCouponBatchRecord(Long sysCompanyId, Long sysBrandId, String brandCode,
                                                            String couponDefinitionIds, SendCouponBatchRequestVO requestVO) {
        // One Date is used for both timestamps, so the create and modified dates of the record are
        // equal.
        Date now = new Date();
        CouponBatchSendRecordPO record = new CouponBatchSendRecordPO();
        record.setSysCompanyId(sysCompanyId);
        record.setSysBrandId(sysBrandId);
        record.setBrandCode(brandCode);
        // Detail rows later find this record by this code through selectByBatchSendCode, so it
        // must be the code the caller passes on as the request's batch send code.
        record.setBatchSendCode(String.valueOf(BusinessCodeUtil.getCouponBatchSendCodelong()));
        record.setCouponDefinitionIds(couponDefinitionIds);
        record.setBizType(requestVO.getBusinessType());
        // A null business id leaves the biz code null; otherwise its decimal string is stored, for
        // example 42 becomes "42".
        record.setBizCode(requestVO.getBusinessId() == null ? null : String.valueOf(requestVO.getBusinessId()));
        // Both counters start at zero; nothing in this method changes them.
        record.setSendNum(0);
        record.setFailNum(0);
        record.setValid(SystemConstants.TABLE_VALID_EFFECTIVE);
        record.setCreateUserId(requestVO.getCreateUserId());
        record.setCreateUserName(requestVO.getCreateUserName());
        record.setCreateDate(now);
        record.setModifiedDate(now);
        // insertSelective writes only the fields that are not null. The returned object holds the
        // values set here.
        couponBatchSendRecordPOMapper.insertSelective(record);
        return record;
    }

    @Override
    public CouponBatchSendDetailPO saveNewCouponBatchRecordDetail(Long sysCompanyId, Long sysBrandId, String brandCode,
                                                                  CouponDefinitionPOWithBLOBs definitionPO, SendCouponBatchRequestVO requestVO) {
        Date now = new Date();
        CouponBatchSendDetailPO detail = new CouponBatchSendDetailPO();
        // The parent record is looked up by batch send code. Without a code or a matching record,
        // the detail is still inserted, with a null record id.
        CouponBatchSendRecordPO record = requestVO.getBatchSendCode() == null ? null
                : couponBatchSendRecordPOMapper.selectByBatchSendCode(requestVO.getBatchSendCode());
        detail.setCouponBatchSendRecordId(record == null ? null : record.getCouponBatchSendRecordId());
        detail.setBatchSendCode(requestVO.getBatchSendCode());
        detail.setBatchSendCodeDetail(requestVO.getBatchSendCodeDetail() == null ? null : String.valueOf(requestVO.getBatchSendCodeDetail()));
        // The manual task id is set only for the batch-send business type with a business id. For
        // example, that type with id 42 stores "42", and any other type leaves it unset.
        if (SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(requestVO.getBusinessType()) && requestVO.getBusinessId() != null) {
            detail.setCouponManualId(String.valueOf(requestVO.getBusinessId()));
        }
        // The definition id is stored as a string, for example 16001 becomes "16001".
        detail.setCouponDefinitionId(String.valueOf(definitionPO.getCouponDefinitionId()));
        detail.setCouponName(definitionPO.getCouponName());
        detail.setSysCompanyId(sysCompanyId);
        detail.setSysBrandId(sysBrandId);
        detail.setBrandCode(brandCode);
        detail.setValid(SystemConstants.TABLE_VALID_EFFECTIVE);
        detail.setCreateUserId(requestVO.getCreateUserId());
        detail.setCreateUserName(requestVO.getCreateUserName());
        detail.setCreateDate(now);
        detail.setModifiedDate(now);
        couponBatchSendDetailPOMapper.insertSelective(detail);
        return detail;
    }
}
