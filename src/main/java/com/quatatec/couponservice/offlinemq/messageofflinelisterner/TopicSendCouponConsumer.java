/*
 * Consumes single-coupon send messages and turns each into a stored coupon entity, then pushes it
 * to the matching channel. onMessage reads the coupon definition named in the message and adds any
 * task-level money increase. It works out the validity window and status from the definition,
 * skips codes that already have a row, inserts the row and forwards it to the third-party service.
 * It then marks gift-bag coupons in Redis and calls the online or offline send service. For "any"
 * channel definitions it may also send a member-based message through sendCouponService or through
 * the local sendMessageToWm, which publishes one JSON object to another topic.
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

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.producer.SendResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;

/**
 * Registered only under the "coupon" Spring profile, and it takes every tag on the simple
 * coupon-send topic.
 */
@Profile("coupon")
@RocketMQMessageListener(topic = "quatatec_topic_send_coupon_simple", tags = "*")
public class TopicSendCouponConsumer implements RocketMQListener<SendCouponAsyncRequestBOMQ> {

    private static final Logger log = LoggerFactory.getLogger(TopicSendCouponConsumer.class);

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
     * The property is split on commas and each element converted to Long, so a value of "1,2"
     * becomes the list [1, 2].
     */
    @Value("#{'${weimeng.companyIdList}'.split(',')}")
    private List<Long> weimengCompanyIdList;

    /**
     * Compared with the definition's company id only when that company is not in
     * weimengCompanyIdList, because that list is checked first.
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

    @Override
    public void onMessage(ConsumerMessage<SendCouponAsyncRequestBOMQ> message) {
        log.info("enter TopicSendCouponConsumer param :{}",JSONObject.toJSONString(message.getMessage()));
        SendCouponSimpleRequestVO param = message.getMessage().getVo();
        String couponCode = message.getMessage().getCoupon();
        // The definition supplies most entity fields and all channel and validity decisions, so
        // its fields are read straight away.
        CouponDefinitionPOWithBLOBs definitionPO = couponDefinitionPOMapper.selectByPrimaryKey(param.getCouponDefinitionId());
        BigDecimal money = definitionPO.getMoney();
        // With a task id, the first money row found for that task adds its increase to the base
        // amount. For example, a definition money of 10 with moneyAdd 5 gives an entity money of
        // 15. Without a task id, or with no row, the base amount stands.
        if(StringUtils.isNotEmpty(param.getTaskId())){
            //查询当前发券任务所涉及的增值金额是多少
            CouponDefinitionMoneyPOExample example = new CouponDefinitionMoneyPOExample();
            example.createCriteria().andTaskIdEqualTo(param.getTaskId());
            List<CouponDefinitionMoneyPO> selectByExamplelist = couponDefinitionMoneyPOMapper.selectByExample(example);
            if(CollectionUtils.isNotEmpty(selectByExamplelist)){
                //根据taskId查询到当前发券任务所增加的金额
                CouponDefinitionMoneyPO couponDefinitionMoneyOld = selectByExamplelist.get(0);
                money = money.add(couponDefinitionMoneyOld.getMoneyAdd());
            }
        }
        CouponEntityPO entityPO = new CouponEntityPO();
        entityPO.setCouponCode(couponCode);//设置为传入的券号
        // The same definition id fills both the definition-id text field and the batch send record
        // id.
        entityPO.setCouponDefinitionId(definitionPO.getCouponDefinitionId() + "");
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
        entityPO.setBindStatus(SystemConstants.COUPON_BIND_STATUS_UNBIND); //未绑定

        Calendar calendar = Calendar.getInstance();
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        // The end date is today plus validDay, pushed to 23:59:59 with millisecond 59, and the
        // start is now. For example, a message at 10:00 on day D with validDay 7 ends at D+7
        // 23:59:59.059.
        if(definitionPO.getValidType().equals(SystemConstants.VALID_TYPE__SOMEDAY)){
            calendar.add(Calendar.DATE, definitionPO.getValidDay());//当前时间+有效天数 = 截止时间
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.MILLISECOND, 59);
            entityPO.setValidDateStart(TimeUtils.getNowTime()); //当前日期即为创建日期
            entityPO.setValidDateEnd(calendar.getTime());

        } else if(SystemConstants.VALID_TYPE_DELAY.equals(definitionPO.getValidType())){
            // Both bounds use the system default zone. The start is midnight after delayDay days,
            // and the end is 23:59:59 on the last day of a delayValidDay-day span that counts the
            // start day. Today D with delayDay 2 and delayValidDay 3 gives D+2 00:00:00 to D+4
            // 23:59:59.
            ZoneId zoneId = ZoneId.systemDefault();
            //生效日期+延迟天数
            LocalDate startDate=LocalDate.now().plusDays(definitionPO.getDelayDay());
            //格式化时间
            LocalDateTime validDateStart=startDate.atTime(0,0,0);
            ZonedDateTime startTime=validDateStart.atZone(zoneId);

            //开始日期+延迟有效天数
            LocalDate endDate=startDate.plusDays(definitionPO.getDelayValidDay()-1);
            LocalDateTime validEndDate=endDate.atTime(23,59,59);
            ZonedDateTime endTime=validEndDate.atZone(zoneId);

            entityPO.setValidDateStart(Date.from(startTime.toInstant()));
            entityPO.setValidDateEnd(Date.from(endTime.toInstant()));

        }else {
            // The start is copied from the definition as is, and only the end is moved to
            // 23:59:59.059 on the definition's end day.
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

        //线上券默认为未使用，否则待同步
        Byte couponStatus = null;
        // Online, integral and form-offline channels start as unused, while offline and any
        // channels start as synchronising. Any other channel leaves the status null.
        if(SystemConstants.USE_CHANNEL_ONLINE.equals(definitionPO.getUseChannel()) || SystemConstants.USE_CHANNEL_INTEGRAL.equals(definitionPO.getUseChannel()) || SystemConstants.USE_CHANNEL_FORM_OFFLINE.equals(definitionPO.getUseChannel())) {
            //线上 未使用
            couponStatus = SystemConstants.COUPON_STATUS_UNUSED;
        } else if (SystemConstants.USE_CHANNEL_OFFLINE.equals(definitionPO.getUseChannel())) {
            //线下 待同步
            couponStatus = SystemConstants.COUPON_STATUS_SYNCHROING;
        }else if (SystemConstants.USE_CHANNEL_ANY.equals(definitionPO.getUseChannel())){ //任意 待同步
            couponStatus = SystemConstants.COUPON_STATUS_SYNCHROING;
        }
        entityPO.setCouponStatus(couponStatus);
        // A code that already has a row was stored by an earlier delivery, so a redelivery
        // neither stores nor sends it again.
        if (CollectionUtils.isNotEmpty(couponEntityPOMapper.findCouponCodeHave(couponCode))) {
            return;
        }
        // The row is stored before any outbound call. The same entity object is then passed to the
        // asyn call, the Redis key and every channel send.
        couponEntityPOMapper.insertSelective(entityPO);
        // A failure in the third-party asyn call is only logged. The gift-bag marker and channel
        // sends still run for a coupon that is already stored.
        try{
            AsynBO asynBO = new AsynBO(entityPO.getSysCompanyId(), entityPO.getSysBrandId(), "couponSend", JSON.toJSONString(entityPO));
            thirdBusinessService.asyn(asynBO);
        } catch (Exception e) {
            log.error("saveErpSendCouponEntity thirdBusinessService.asyn e {}", e);
        }
        log.info("单张发券参数:{}",JacksonUtil.bean2Json(param));
        log.info("券实体:{}",JacksonUtil.bean2Json(entityPO));
        //将红包ID写入redis中
        if(param.getMktGiftBagId()!=null){
            //是否是红包最后写入的优惠券，如果是 写入标识  和红包ID
            if(param.getIsGiftBagLastCoupon().byteValue()==1){
                log.info("写入redisk 发送券包消息:{}", "GiftBagCoupon-"+entityPO.getCouponCode());
                // The key is "GiftBagCoupon-" plus the coupon code. The last coupon of a gift bag
                // stores the gift bag id and every other coupon stores "0", both with an expiry
                // argument of 300000. getIsGiftBagLastCoupon must be set whenever a gift bag id is
                // present.
                redisTemplateService.stringSetValueAndExpireTime("GiftBagCoupon-"+entityPO.getCouponCode(),param.getMktGiftBagId()+"",300000L);
            }else{
                log.info("写入redisk 不发送券包消息:{}", "GiftBagCoupon-"+entityPO.getCouponCode());
                redisTemplateService.stringSetValueAndExpireTime("GiftBagCoupon-"+entityPO.getCouponCode(),"0",300000L);
            }
        }


        // This dispatch repeats the channel groups used for the status, so a row is sent down the
        // same path that set its status. A channel outside these groups is stored but sent
        // nowhere.
        if(SystemConstants.USE_CHANNEL_ONLINE.equals(definitionPO.getUseChannel()) || SystemConstants.USE_CHANNEL_INTEGRAL.equals(definitionPO.getUseChannel()) || SystemConstants.USE_CHANNEL_FORM_OFFLINE.equals(definitionPO.getUseChannel())) {
            sendCouponService.sendCouponOnline(param,definitionPO,entityPO);
        } else if (SystemConstants.USE_CHANNEL_OFFLINE.equals(definitionPO.getUseChannel())) {
            //调用线下服务
            ResponseData<String> offlineResult = new ResponseData<>();
            // Orient-market send types use the marketing offline call and all other types use the
            // general one. Both are passed COUPON_SEND_AGAIN_NO.
            if(SendTypeEnum.SEND_COUPON_ORIENT_MARKET.getCode().equals(param.getSendType())){
                offlineResult = sendCouponService.sendCouponOfflineForMarketing(definitionPO,entityPO ,SystemConstants.COUPON_SEND_AGAIN_NO);
            }else{
                offlineResult = sendCouponService.sendCouponOffline(definitionPO,entityPO ,SystemConstants.COUPON_SEND_AGAIN_NO);
            }
            // The offline result is only logged, and nothing here acts on a failed response.
            log.info("单张发券同步线下返回结果offlineResult:{}",JacksonUtil.bean2Json(offlineResult));
        } else if (SystemConstants.USE_CHANNEL_ANY.equals(definitionPO.getUseChannel())) {
            //调用线下服务
            ResponseData<String> offlineResult = new ResponseData<>();
            if(SendTypeEnum.SEND_COUPON_ORIENT_MARKET.getCode().equals(param.getSendType())){
                offlineResult = sendCouponService.sendCouponOfflineForMarketing(definitionPO,entityPO ,SystemConstants.COUPON_SEND_AGAIN_NO);
            }else{
                offlineResult = sendCouponService.sendCouponOffline(definitionPO,entityPO ,SystemConstants.COUPON_SEND_AGAIN_NO);
            }
            log.info("单张发券同步线下返回结果offlineResult:{}",JacksonUtil.bean2Json(offlineResult));
            //配置的微盟公司：查询会员线下卡号后把优惠券信息发给微盟
            if (!CollectionUtils.isEmpty(weimengCompanyIdList) && weimengCompanyIdList.contains(definitionPO.getSysCompanyId())) {
                // For companies in weimengCompanyIdList, the member is looked up by brand and
                // member code. Only a success code with data leads to the service's
                // sendMessageToWm, which gets the member's offline card number.
                MemberInfoModel memberInfoModel = new MemberInfoModel();
                memberInfoModel.setBrandId(definitionPO.getSysBrandId());
                memberInfoModel.setMemberCode(param.getMemberCode());
                ResponseData<MemberInfoModel> singleMemberModel = memberInfoApiService.getSingleMemberModel(memberInfoModel);
                if (singleMemberModel.getCode() == SysResponseEnum.SUCCESS.getCode() && singleMemberModel.getData() != null) {
                    sendCouponService.sendMessageToWm(definitionPO, entityPO, singleMemberModel.getData().getOfflineCardNo());
                }
            } else if (wmCompanyId.equals(definitionPO.getSysCompanyId()) && SystemConstants.USE_CHANNEL_ANY.equals(definitionPO.getUseChannel())) { //按会员的开卡渠道及所有渠道判断是否发送mq
                // This branch uses the entity's member code, which was copied from the request
                // earlier, so it matches the lookup above. It sends through this class's own
                // sendMessageToWm rather than the service's.
                MemberInfoModel memberInfoModel = new MemberInfoModel();
                memberInfoModel.setBrandId(definitionPO.getSysBrandId());
                memberInfoModel.setMemberCode(entityPO.getMemberCode());
                ResponseData<MemberInfoModel> singleMemberModel = memberInfoApiService.getSingleMemberModel(memberInfoModel);
                if (singleMemberModel.getCode() == SysResponseEnum.SUCCESS.getCode() && singleMemberModel.getData() != null) {
                    log.info("当前memberCode:{},获取当前会员信息：{}", entityPO.getMemberCode(), JSONObject.toJSONString(singleMemberModel.getData()));
                    MemberInfoModel data = singleMemberModel.getData();
                    Long openCardChannelId = data.getOpenCardChannelId();
                    String allChannelIds = data.getAllChannelIds();
                    // The member qualifies when the open-card channel is 8 or 8 is one of the
                    // comma-separated all-channel ids. A missing value does not qualify.
                    if (Long.valueOf(8L).equals(openCardChannelId) || ArrayUtils.contains(StringUtils.split(allChannelIds, ','), "8")) {
                        sendMessageToWm(definitionPO, entityPO, singleMemberModel.getData().getOfflineCardNo());
                    }
                }
            }
        }

    }



    /**
     * 会员发券mq消息发送
     *
     * @param definitionPo
     * @param entityPo
     * @param cardNo
     */
    private void sendMessageToWm(CouponDefinitionPOWithBLOBs definitionPo, CouponEntityPO entityPo, String cardNo) {
        // Each value put into the JSON object is itself a JSON string, so a reader parses the
        // outer object and then each field. The keys are definitionPO, requestVO and entityPOList.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("definitionPO", JSONObject.toJSONString(definitionPo));
        // The request carries a single manual member with only the card number set. A null card
        // number is passed on as it is.
        MemberInfoSimpleVO memberInfoSimpleVO = new MemberInfoSimpleVO();
        memberInfoSimpleVO.setCardNo(cardNo);
        SendCouponBatchRequestVO requestVo = new SendCouponBatchRequestVO();
        List<MemberInfoSimpleVO> memberListManual = Lists.newArrayList();
        memberListManual.add(memberInfoSimpleVO);
        requestVo.setMemberListManual(memberListManual);
        jsonObject.put("requestVO", JSONObject.toJSONString(requestVo));
        // The entity list always holds just the one coupon created in onMessage.
        List<CouponEntityPO> entityPoList = Lists.newArrayList();
        entityPoList.add(entityPo);
        jsonObject.put("entityPOList", JSONObject.toJSONString(entityPoList));
        log.info("TagSimpleSendOfflineCouponServiceImpl mq send param:{}", JSONObject.toJSONString(jsonObject));
        // The send returns a SendResult, and the call finishes only after it returns. Its string
        // form is logged below.
        SendResult send = rocketMQTemplate.send(Destination.builder().topic(WmRocketMQConstant.WM_TOPIC_OMNI_CHANNEL_COUPON).build(), jsonObject);
        log.info("TagSimpleSendOfflineCouponServiceImpl mq sendResult result:{}", send.toString());
    }
}
