/*
 * Consumes single-coupon send requests from a RocketMQ topic, turns each into a stored coupon
 * entity and hands it to channel-specific delivery. onMessage loads the coupon definition, adds an
 * optional task-specific top-up to its face value, derives the validity window from the
 * definition's valid type, and picks an initial status from the use channel. Unless a row with the
 * same coupon code already exists, it inserts the row, pushes a copy to an asynchronous
 * third-party hook, writes a gift-bag marker to Redis, and calls SendCouponServiceImpl's online or
 * offline send path. For any-channel definitions it may also look up the member and publish a
 * coupon notice, either through the service or through the private sendMessageToWm helper.
 */
package com.quatatec.couponservice.offlinemq.messageofflinelisterner;

import cn.quatatec.rocketmq.spring.annotation.RocketMQMessageListener;
import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.consumer.RocketMQListener;
import cn.quatatec.rocketmq.spring.core.producer.Destination;
import cn.quatatec.rocketmq.spring.core.producer.RocketMQTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.models.po.CouponDefinitionMoneyPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionMoneyPOExample;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.vo.SendCouponAsyncRequestBOMQ;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.couponfacade.utils.TimeUtils;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.couponservice.mappers.CouponDefinitionMoneyPOMapper;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponEntityPOMapper;
import com.quatatec.couponservice.offlinemq.offlinerocketutils.WmRocketMQConstant;
import com.quatatec.couponservice.service.ThirdBusinessService;
import com.quatatec.couponservice.service.impl.SendCouponServiceImpl;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;
import com.quatatec.thirdrouting.bo.AsynBO;
import com.quatatec.utils.redisutils.RedisTemplateServiceImpl;
import com.quatatec.utils.responseinfo.ResponseData;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.producer.SendResult;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;

/**
 * Registered only when the Spring profile TOPIC_4 is active, and receives every tag on the topic.
 */
@Slf4j
@RocketMQMessageListener(topic = "quatatec_topic_send_coupon_simple_webhook",tags="*")
@Profile("TOPIC_4")
public class TopicWebhookSendCouponConsumer implements RocketMQListener<SendCouponAsyncRequestBOMQ> {
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;
    @Autowired
    private CouponEntityPOMapper couponEntityPOMapper;
    @Autowired
    private RedisTemplateServiceImpl redisTemplateService;
    @Autowired
    private SendCouponServiceImpl sendCouponService;
    @Value("${mjwm.wmCompanyId}")
    private Long mjWmCompanyId;
    /**
     * Built by splitting a comma-separated property, with Spring converting each part to Long.
     * Membership here decides which of the two any-channel notification branches runs, and it is
     * checked before wmCompanyId.
     */
    @Value("#{'${weimeng.companyIdList}'.split(',')}")
    private List<Long> weimengCompanyIdList;
    /**
     * Company id for the second any-channel branch, reached only when the definition's company is
     * not in weimengCompanyIdList.
     */
    @Value("${361wm.wmCompanyId}")
    private Long wmCompanyId;
    @Autowired
    private MemberInfoApiService memberInfoApiService;
    @Autowired
    private CouponDefinitionMoneyPOMapper couponDefinitionMoneyPOMapper;
    @Autowired
    private ThirdBusinessService thirdBusinessService;
    @Autowired
    private RocketMQTemplate rocketMQTemplate;

    /**
     * The payload carries both the request VO and a coupon code chosen before this message was
     * sent. Only the third-party push is wrapped in a try, so a failure in the definition lookup,
     * the insert, the Redis write or a channel send propagates out of this method.
     */
    @Override
    public void onMessage(ConsumerMessage<SendCouponAsyncRequestBOMQ> message) {
        log.info("enter TopicSendCouponConsumer param :{}", JSONObject.toJSONString(message.getMessage()));
        SendCouponSimpleRequestVO param = message.getMessage().getVo();
        String couponCode = message.getMessage().getCoupon();
        //查询卷
        CouponDefinitionPOWithBLOBs definitionPO = couponDefinitionPOMapper.selectByPrimaryKey(param.getCouponDefinitionId());
        // Face value starts from the definition and may be raised by a task-specific amount below.
        BigDecimal money = definitionPO.getMoney();
        // The top-up applies only when the request has a non-empty task id and at least one money
        // row matches it, and only the first row is used. Example: definition money 10.00 with a
        // first matching row whose moneyAdd is 5.00 gives an entity money of 15.00.
        if(StringUtils.isNotEmpty(param.getTaskId())){
            CouponDefinitionMoneyPOExample example = new CouponDefinitionMoneyPOExample();
            example.createCriteria().andTaskIdEqualTo(param.getTaskId());
            List<CouponDefinitionMoneyPO> selectByExamplelist = couponDefinitionMoneyPOMapper.selectByExample(example);
            if(CollectionUtils.isNotEmpty(selectByExamplelist)){
                //重新将卷的面额进行更新
                CouponDefinitionMoneyPO couponDefinitionMoneyOld = selectByExamplelist.get(0);
                money = money.add(couponDefinitionMoneyOld.getMoneyAdd());
            }
        }
        //券实体临时变量
        CouponEntityPO entityPO = new CouponEntityPO();
        entityPO.setCouponCode(couponCode);
        entityPO.setCouponDefinitionId(definitionPO.getCouponDefinitionId()+"");
        entityPO.setCouponBatchSendRecordId(definitionPO.getCouponDefinitionId());
        entityPO.setMemberCode(param.getMemberCode());
        entityPO.setCouponName(definitionPO.getCouponName());
        entityPO.setMoney(money);
        entityPO.setDiscount(definitionPO.getDiscount());
        entityPO.setImg(definitionPO.getImg());
        entityPO.setInfo(definitionPO.getInfo());
        entityPO.setTransferSend(definitionPO.getTransferSend());
        entityPO.setTransferCouponDefinitionId(definitionPO.getTransferCouponDefinitionId());
        entityPO.setTransferInfo(definitionPO.getTransferInfo());
        // A new entity starts unbound, and further down it is also marked unlocked and valid.
        entityPO.setBindStatus(SystemConstants.COUPON_BIND_STATUS_UNBIND);
        // The Calendar starts at the current time in the default zone. The SOMEDAY branch uses it
        // as is, and the fixed-date branch resets it to the definition's end date.
        Calendar calendar = Calendar.getInstance();
        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Relative validity: starts now and ends validDay days later at 23:59:59, with the
        // millisecond field set to 59. Example: sent at 14:00 on the 10th with validDay 7 gives an
        // end of the 17th at 23:59:59.059.
        if (definitionPO.getValidType().equals(SystemConstants.VALID_TYPE__SOMEDAY)) {
            calendar.add(Calendar.DATE, definitionPO.getValidDay());
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 59);
            entityPO.setValidDateStart(TimeUtils.getNowTime());
            entityPO.setValidDateEnd(calendar.getTime());
        } else if(SystemConstants.VALID_TYPE_DELAY.equals(definitionPO.getValidType())){
            // Delayed validity: starts at midnight delayDay days after today and ends at 23:59:59
            // on day start plus delayValidDay minus one, so it covers delayValidDay whole calendar
            // days. Example: today the 10th, delayDay 2 and delayValidDay 3 give the 12th 00:00:00
            // to the 14th 23:59:59.
            ZoneId zoneId = ZoneId.systemDefault();
            LocalDate startDate = LocalDate.now().plusDays(definitionPO.getDelayDay());
             LocalDateTime validDateStart = startDate.atTime(0, 0, 0);
            ZonedDateTime startTime = validDateStart.atZone(zoneId);
            //结束时间
            LocalDate endDate = startDate.plusDays(definitionPO.getDelayValidDay() - 1);
            LocalDateTime validEndDate = endDate.atTime(23, 59, 59);
            ZonedDateTime endTime = validEndDate.atZone(zoneId);
            entityPO.setValidDateStart(Date.from(startTime.toInstant()));
            entityPO.setValidDateEnd(Date.from(endTime.toInstant()));
        } else {
            // Fixed validity: the start date is copied as is, while the end keeps the definition's
            // end date with its time moved to 23:59:59.059 in the default zone.
            entityPO.setValidDateStart(definitionPO.getValidDateStart());
            calendar.setTime(definitionPO.getValidDateEnd());
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 59);
            entityPO.setValidDateEnd(calendar.getTime());
        }
        entityPO.setIsLock(SystemConstants.COUPON_STATUS_CHANGE_IS_UNLOCK);
        entityPO.setSendType(param.getSendType());
        entityPO.setSendBusinessId(param.getSendBussienId());
        entityPO.setRemark(definitionPO.getRemark());
        entityPO.setValid(SystemConstants.TABLE_VALID_EFFECTIVE);
        entityPO.setPreferentialType(definitionPO.getPreferentialType());

        entityPO.setCreateDate(TimeUtils.getNowTime());
        entityPO.setModifiedDate(TimeUtils.getNowTime());
        entityPO.setBrandCode(param.getBrandCode());
        entityPO.setSysBrandId(definitionPO.getSysBrandId());
        entityPO.setSysCompanyId(definitionPO.getSysCompanyId());

        entityPO.setBusinessName(param.getBusinessName());

        // Online, integral and form-offline channels start as unused, while offline and
        // any-channel coupons start as synchronizing until the offline send runs. A channel
        // matching none of these leaves the status null.
        Byte couponStatus = null;
        //根据渠道
        if (SystemConstants.USE_CHANNEL_ONLINE.equals(definitionPO.getUseChannel())
                || SystemConstants.USE_CHANNEL_INTEGRAL.equals(definitionPO.getUseChannel())
                ||SystemConstants.USE_CHANNEL_FORM_OFFLINE.equals(definitionPO.getUseChannel())) {
            couponStatus = SystemConstants.COUPON_STATUS_UNUSED;
        } else if (SystemConstants.USE_CHANNEL_OFFLINE.equals(definitionPO.getUseChannel())) {
            couponStatus = SystemConstants.COUPON_STATUS_SYNCHROING;
        } else if (SystemConstants.USE_CHANNEL_ANY.equals(definitionPO.getUseChannel())) {
            couponStatus = SystemConstants.COUPON_STATUS_SYNCHROING;
        }
        entityPO.setCouponStatus(couponStatus);
        // A code that already has a row was stored by an earlier delivery, so a redelivery
        // neither stores nor sends it again.
        if (CollectionUtils.isNotEmpty(couponEntityPOMapper.findCouponCodeHave(couponCode))) {
            return;
        }
        // As with MyBatis Generator's selective insert, properties left null on the entity are
        // omitted from the INSERT statement.
        couponEntityPOMapper.insertSelective(entityPO);
        //异步推送第三方
        try {
            // Best-effort push tagged "couponSend" with the entity serialized to JSON. Any
            // exception is only logged, so the stored row stays and channel delivery still runs.
            AsynBO asynBO = new AsynBO(entityPO.getSysCompanyId(),entityPO.getSysBrandId(),"couponSend", JSON.toJSONString(entityPO));
            thirdBusinessService.asyn(asynBO);
        } catch (Exception e) {
            log.error("saveErpSendCouponEntity thirdBusinessService.asyn e {}",e);
        }
        log.info("单张发券参数:{}", JacksonUtil.bean2Json(param));
        log.info("券实体:{}", JacksonUtil.bean2Json(entityPO));
        // Only gift-bag sends write the marker keyed by "GiftBagCoupon-" plus the coupon code. Its
        // value is the gift-bag id when getIsGiftBagLastCoupon() is 1 and "0" otherwise. The
        // expiry argument is 5 * 60 * 1000 = 300000, in the unit RedisTemplateServiceImpl expects.
        if (param.getMktGiftBagId() != null) {
            if (param.getIsGiftBagLastCoupon() == 1) {
                //整个礼包里最后一个卷 然后给个5分钟时间 用来存放该卷id
                log.info("写入redisk 发送券包消息:{}","GiftBagCoupon-" + entityPO.getCouponCode());
                redisTemplateService.stringSetValueAndExpireTime("GiftBagCoupon-" + entityPO.getCouponCode(), (param.getMktGiftBagId() + ""), 5 * 60 * 1000L);
            } else {
                log.info("写入redisk 不发送券包消息:{}","GiftBagCoupon-" + entityPO.getCouponCode());
                redisTemplateService.stringSetValueAndExpireTime("GiftBagCoupon-" + entityPO.getCouponCode(), "0", 5 * 60 * 1000L);
            }
        }
        //线上
        if (SystemConstants.USE_CHANNEL_ONLINE.equals(definitionPO.getUseChannel())
                || SystemConstants.USE_CHANNEL_INTEGRAL.equals(definitionPO.getUseChannel())
                ||SystemConstants.USE_CHANNEL_FORM_OFFLINE.equals(definitionPO.getUseChannel())) {
            // The same three channels that received the unused status go through the online send,
            // which gets the request, the definition and the stored entity.
            sendCouponService.sendCouponOnline(param, definitionPO, entityPO);
        } else if (SystemConstants.USE_CHANNEL_OFFLINE.equals(definitionPO.getUseChannel())) {
            // Targeted-marketing send types use the marketing variant and others use the regular
            // offline send. Both are called with the send-again flag set to no, and the result is
            // only logged.
            ResponseData<String> offlineResult = new ResponseData<>();
            if (SendTypeEnum.SEND_COUPON_ORIENT_MARKET.getCode().equals(param.getSendType())) {
                offlineResult = sendCouponService.sendCouponOfflineForMarketing(definitionPO, entityPO, SystemConstants.COUPON_SEND_AGAIN_NO);
            } else {
                offlineResult = sendCouponService.sendCouponOffline(definitionPO, entityPO, SystemConstants.COUPON_SEND_AGAIN_NO);
            }
            log.info("单张发券同步线下返回结果offlineResult:{}", JacksonUtil.bean2Json(offlineResult));
        } else if (SystemConstants.USE_CHANNEL_ANY.equals(definitionPO.getUseChannel())) {
            // Any-channel coupons take the same offline send as offline-only coupons and then may
            // also trigger a member notification.
            ResponseData<String> offlineResult = new ResponseData<>();
            if (SendTypeEnum.SEND_COUPON_ORIENT_MARKET.getCode().equals(param.getSendType())) {
                offlineResult = sendCouponService.sendCouponOfflineForMarketing(definitionPO, entityPO, SystemConstants.COUPON_SEND_AGAIN_NO);
            } else {
                offlineResult = sendCouponService.sendCouponOffline(definitionPO, entityPO, SystemConstants.COUPON_SEND_AGAIN_NO);
            }
            log.info("单张发券同步线下返回结果offlineResult:{}", JacksonUtil.bean2Json(offlineResult));
            // Companies in the configured list take this branch, which has precedence. The member
            // is looked up by the definition's brand and the request's member code, and the
            // service receives the member's offline card number only when the lookup returns the
            // success code with data.
            if(!CollectionUtils.isEmpty(weimengCompanyIdList)&&weimengCompanyIdList.contains(definitionPO.getSysCompanyId())){
                MemberInfoModel memberInfoModel = new MemberInfoModel();
                memberInfoModel.setBrandId(definitionPO.getSysBrandId());
                memberInfoModel.setMemberCode(param.getMemberCode());
                ResponseData<MemberInfoModel> singleMemberModel = memberInfoApiService.getSingleMemberModel(memberInfoModel);
                if(singleMemberModel.getCode()==SysResponseEnum.SUCCESS.getCode()&&singleMemberModel.getData()!=null) {
                    sendCouponService.sendMessageToWm(definitionPO, entityPO, singleMemberModel.getData().getOfflineCardNo());
                }
            } else if(wmCompanyId.equals(definitionPO.getSysCompanyId())&& SystemConstants.USE_CHANNEL_ANY.equals(definitionPO.getUseChannel())){
                //设置发券通知推送
                MemberInfoModel memberInfoModel = new MemberInfoModel();
                // For wmCompanyId the member is looked up by the entity's member code, which holds
                // the request's member code. The notice goes out through the local helper only
                // when the channel test below matches.
                memberInfoModel.setBrandId(definitionPO.getSysBrandId());
                memberInfoModel.setMemberCode(entityPO.getMemberCode());
                ResponseData<MemberInfoModel> singleMemberModel = memberInfoApiService.getSingleMemberModel(memberInfoModel);
                if(singleMemberModel.getCode()==SysResponseEnum.SUCCESS.getCode()&&singleMemberModel.getData()!=null) {
                    log.info("当前memberCode:{},获取当前会员信息：{}",entityPO.getMemberCode(), JSONObject.toJSONString(singleMemberModel.getData()));
                    MemberInfoModel data = singleMemberModel.getData();
                    Long openCardChannelId = data.getOpenCardChannelId();
                    String allChannelIds = data.getAllChannelIds();
                    // Channel id 8 is checked both as the open-card channel and as one of the
                    // comma-separated allChannelIds. A missing value does not match.
                    if(Long.valueOf(8L).equals(openCardChannelId)||ArrayUtils.contains(StringUtils.split(allChannelIds, ','), "8")){
                        sendMessageToWm(definitionPO,entityPO,data.getOfflineCardNo());
                    }
                }
            }
        }
    }

    /**
     * Publishes a one-coupon notice to WmRocketMQConstant.WM_TOPIC_OMNI_CHANNEL_COUPON. The
     * message holds the definition, a batch request whose single manual member carries only the
     * card number, and a one-element entity list.
     */
    private void sendMessageToWm(CouponDefinitionPOWithBLOBs definitionPo, CouponEntityPO entityPo, String cardNo){
        JSONObject jsonObject = new JSONObject();
        // Each field value is itself a JSON string rather than a nested object, so a reader of
        // this message must parse each field a second time.
        jsonObject.put("definitionPO",JSONObject.toJSONString(definitionPo));
        MemberInfoSimpleVO memberInfoSimpleVO = new MemberInfoSimpleVO();
        memberInfoSimpleVO.setCardNo(cardNo);
        // Only the manual member list is filled on the batch request, and the card number may be
        // null when the member record has none.
        SendCouponBatchRequestVO requestVo = new SendCouponBatchRequestVO();
        List<MemberInfoSimpleVO> memberListManual = Lists.newArrayList();
        memberListManual.add(memberInfoSimpleVO);
        requestVo.setMemberListManual(memberListManual);
        jsonObject.put("requestVO",JSONObject.toJSONString(requestVo));
        List<CouponEntityPO> entityPoList = Lists.newArrayList();
        entityPoList.add(entityPo);
        jsonObject.put("entityPOList",JSONObject.toJSONString(entityPoList));
        log.info("TagSimpleSendOfflineCouponServiceImpl mq send param:{}",JSONObject.toJSONString(jsonObject));
        // The send result is only logged. If the send throws, the exception leaves onMessage after
        // the entity row has already been inserted and the offline send has run.
        SendResult send = rocketMQTemplate.send(Destination.builder().topic(WmRocketMQConstant.WM_TOPIC_OMNI_CHANNEL_COUPON).build(), jsonObject);
        log.info("TagSimpleSendOfflineCouponServiceImpl mq sendResult result:{}",send.toString());
    }


}
