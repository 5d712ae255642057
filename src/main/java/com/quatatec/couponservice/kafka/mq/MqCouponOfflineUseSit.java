/*
 * Consumes offline coupon-redemption messages from the COUPON_USE_SIT topic, and registers only
 * when spring.application.name is "coupon". onMessage parses the JSON body and resolves the
 * company id from the Redis company cache. It loads the coupon entity by coupon code and company,
 * and drops the message if none is found or the coupon is already used. Otherwise it fills in
 * store, order, amount, use time, status and using member, then writes the entity back with the
 * same query. It then calls sendMessage for the WeChat, subscription and standard notices, bumps
 * campaign counts for batch-sent coupons, and issues a gift coupon when transfer sending is
 * flagged.
 */
package com.quatatec.couponservice.kafka.mq;

import cn.quatatec.rocketmq.spring.annotation.RocketMQMessageListener;
import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.consumer.RocketMQListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.centerstageservice.models.po.SysStorePo;
import com.quatatec.centerstageservice.rpc.CompanyServiceRpc;
import com.quatatec.centerstageservice.rpc.StoreServiceRpc;
import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponEntityPOExample;
import com.quatatec.couponfacade.models.vo.CouponOfflineUseResponseVO;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.utils.StandardMessageUtil;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponEntityPOMapper;
import com.quatatec.couponservice.service.CouponManualService;
import com.quatatec.couponservice.service.SendCouponService;
import com.quatatec.couponservice.service.impl.CouponMessageComponentServiceImpl;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.models.OrderModel;
import com.quatatec.members.facade.service.api.MemberOrderApiService;
import com.quatatec.members.facade.service.api.WxChannelInfoApiService;
import com.quatatec.members.facade.vo.WxChannelAndMemberVo;
import com.quatatec.members.facade.vo.WxChannelInfoVo;
import com.quatatec.messagefacade.interfaces.WechatCouponServiceFeign;
import com.quatatec.messagefacade.models.vo.CouponMessageVO;
import com.quatatec.redis.canal.dto.CompanyCacheDto;
import com.quatatec.redis.canal.service.IRedisCacheService;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.wechatfacade.interfaces.WxPublicServiceFeign;
import com.quatatec.wechatfacade.models.po.WxPublicPO;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;

@ConditionalOnProperty(value = "spring.application.name", havingValue = "coupon")
@RocketMQMessageListener(topic = MqTopicConstant.COUPON_USE_SIT)
public class MqCouponOfflineUseSit implements RocketMQListener<String> {
    private static final Logger log = LoggerFactory.getLogger(MqCouponOfflineUseSit.class);
    /**
     * Every log call in the shown methods goes through this logger.
     */
    private  static  final Logger logger = LoggerFactory.getLogger(MqCouponOfflineUseSit.class);

    /**
     * Used to select the coupon by code and company, and then to update the matching rows with
     * that same example.
     */
    @Autowired
    private CouponEntityPOMapper couponEntityPoMapper;

    /**
     * Called only for batch-sent coupons, to add this redemption to the campaign's counts.
     */
    @Autowired
    private CouponManualService couponManualService;

    /**
     * Turns the redeeming store code into a store id within the resolved company.
     */
    @Autowired
    private StoreServiceRpc storeServiceRpc;

    @Autowired
    private CompanyServiceRpc companyServiceRpc;

    /**
     * Supplies both the WeChat channel and the member info that sendMessage needs.
     */
    @Autowired
    private WxChannelInfoApiService wxChannelInfoApiService;

    /**
     * Its couponUse result is the value sendMessage returns.
     */
    @Autowired
    private WechatCouponServiceFeign wechatCouponServiceFeign;

    /**
     * Looks up the brand's public account so its nick name can replace the member's nick name in
     * the notice.
     */
    @Autowired
    private WxPublicServiceFeign wxPublicServiceFeign;
    /**
     * Issues the gift coupon when the redeemed coupon has transfer sending enabled.
     */
    @Autowired
    private SendCouponService sendCouponService;

    @Autowired
    private StandardMessageUtil standardMessageUtil;

    /**
     * Finds the member behind an order number, and so gives the coupon's using member.
     */
    @Autowired
    private  MemberOrderApiService memberOrderApiService;

    @Autowired
    private IRedisCacheService iRedisCacheService;

    /**
     * Loads the coupon definition that the subscription notice needs.
     */
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;

    @Autowired
    private CouponMessageComponentServiceImpl couponMessageComponentService;

    /**
     * 根据企业编码查询企业id
     * @param companyCode
     * @return
     */
    public Long findCompanyId(String companyCode){
        // The id looked up here scopes both the store lookup and the coupon query in onMessage.
        CompanyCacheDto companyCache = iRedisCacheService.getCompanyCache(companyCode);
        return  companyCache.getCompanyId();
    }

    /**
     * 优惠券消息发送
     * @param couponEntityPo
     * @return
     */
    public ResponseData<String> sendMessage(CouponEntityPO couponEntityPo){
        // Filled only on the early failure path; on success the WeChat couponUse response is
        // returned instead.
        ResponseData<String> responseData = new ResponseData<>();
        WxChannelInfoVo channelVO  = new WxChannelInfoVo();
        channelVO.setMemberCode(couponEntityPo.getMemberCode());
        channelVO.setBrandId(couponEntityPo.getSysBrandId());
        channelVO.setMiniProgram(1);

        WxChannelInfoVo channelInfoVo = null ;
        MemberInfoModel memberInfoModel = null;
        // The channel is looked up by member code and brand. If the response has no data or no
        // channel, the method returns FAILED with WECHAT_CHANNEL_NOT_EXISTS, and no notice of any
        // kind is sent.
        ResponseData<WxChannelAndMemberVo> channelResult = wxChannelInfoApiService.getWxChannelInfoAndMemberInfo(channelVO);
        if(channelResult.getData()!=null){
            channelInfoVo = channelResult.getData().getWxChannelInfoVo();
            memberInfoModel =channelResult.getData().getMemberInfoModel();
        }
        if(null == channelInfoVo){
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.WECHAT_CHANNEL_NOT_EXISTS.getMessage());
            return responseData;
        }
        //调用消息通知
        CouponMessageVO messageVO = new CouponMessageVO();

        messageVO.setMemberCode(couponEntityPo.getMemberCode());
        messageVO.setCouponCode(couponEntityPo.getCouponCode());
        messageVO.setCouponName(couponEntityPo.getCouponName());
        // Concatenating with "" turns the values into strings, so a null value becomes the text
        // "null".
        messageVO.setPreferentialType(couponEntityPo.getPreferentialType()+"");
        messageVO.setDenomination(couponEntityPo.getMoney()+"");
        // The denomination starts as the money amount and is replaced by the discount only for the
        // discount preferential type. Any other type keeps the money value.
        if(couponEntityPo.getPreferentialType().equals(SystemConstants.PREFERENTIAL_TYPE_MONEY)){
            messageVO.setDenomination(couponEntityPo.getMoney()+"");
        }else if(couponEntityPo.getPreferentialType().equals(SystemConstants.PREFERENTIAL_TYPE_DISCOUNT)){
            messageVO.setDenomination(couponEntityPo.getDiscount()+"");
        }
        messageVO.setSendType(couponEntityPo.getSendType());
        messageVO.setSendBusinessId(couponEntityPo.getSendBusinessId());

        messageVO.setUseTime(couponEntityPo.getUseTime());
        messageVO.setValidDateStart(couponEntityPo.getValidDateStart());
        messageVO.setValidDateEnd(couponEntityPo.getValidDateEnd());
        messageVO.setMemberName(channelInfoVo.getName());
        // The order number comes from the use business code that onMessage set on the entity just
        // before this call.
        messageVO.setOrderNo(couponEntityPo.getUseBusinessCode());

        messageVO.setSysBrandId(couponEntityPo.getSysBrandId());
        messageVO.setMemberPhone(channelInfoVo.getPhone());
        // The member's WeChat nick name is the default; it is overwritten below when the brand's
        // public account is found.
        messageVO.setNickName(channelInfoVo.getWxNick());
        messageVO.setSendWxmember(channelInfoVo.getFocus()+"");
        messageVO.setSysCompanyId(channelInfoVo.getSysCompanyId());
        //门店、区域信息取自会员服务
        messageVO.setServiceStoreCode(memberInfoModel.getServiceStoreCode());
        messageVO.setServiceStoreId(memberInfoModel.getServiceStoreId());
        messageVO.setAreaCode(memberInfoModel.getAreaCode());

        //商家名称
        ResponseData<WxPublicPO> publicPo = wxPublicServiceFeign.getWxPublicBySysBrandId(couponEntityPo.getSysBrandId());
        if(publicPo.getData()!=null){
            messageVO.setNickName(publicPo.getData().getNickName());
        }
        // The WeChat couponUse call is made first, and its response becomes the return value. The
        // subscription notice and the standard message that follow do not change what is returned.
        ResponseData<String> onlineResult = wechatCouponServiceFeign.couponUse(messageVO);
        // The definition id is converted with Long.valueOf before the primary-key lookup.
        CouponDefinitionPOWithBLOBs definitionPO=couponDefinitionPOMapper.selectByPrimaryKey(Long.valueOf(couponEntityPo.getCouponDefinitionId()));

        //订阅通知
        ResponseData<String> subscribeResp=couponMessageComponentService.couponUse(messageVO,definitionPO,couponEntityPo,new Date());
        // The subscription result is only logged and does not affect the outcome.
        logger.info("MqCouponOfflineUseSit#CouponMessageComponentServiceImpl#couponUse#subscribeResp:{}",JSON.toJSONString(subscribeResp));

        //标准消息吐出
        standardMessageUtil.useCouponMessage(couponEntityPo,channelInfoVo,messageVO);
        return onlineResult;
    }

    /**
     * 接收线下核销成功的推送
     * @param message
     */
    @Override
    public void onMessage(ConsumerMessage<String> message) {
        //1、更新线上coupon_entity的状态,店铺id，订单号、核销时间、核销金额
        String messageContent = message.getMessage();
        // The ConsumerMessage body is the raw JSON text of the offline redemption.
        logger.info("enter MqCouponOfflineUseSit consumer method! value:{}", messageContent);
        // Blank bodies are logged and dropped without touching the database.
        if(StringUtils.isBlank(messageContent)){
            logger.info(SysResponseEnum.SYSTEM_DATA_NOT_EMPTY.getMessage());
            return;
        }
        // Malformed JSON makes fastjson throw, which leaves onMessage before any update.
        JSONObject jsonObject = JSON.parseObject(messageContent);
        CouponOfflineUseResponseVO offlineVO = JSONObject.toJavaObject(jsonObject,CouponOfflineUseResponseVO.class);
        // Both the coupon code and the company code are required, because together they identify
        // the coupon entity.
        if (StringUtils.isBlank(offlineVO.getCouponCode())){
            logger.info("enter MqCouponOfflineUseSit consumer method ! CouponCode is null!"+JSONObject.toJSONString(offlineVO));
            return;
        }
        if (StringUtils.isBlank(offlineVO.getCompanyCode())){
            logger.info("enter MqCouponOfflineUseSit consumer method ! getCompanyCode is null!"+JSONObject.toJSONString(offlineVO));
            return;
        }
        Long findCompanyId = findCompanyId(offlineVO.getCompanyCode());
        // The pattern must match the useTime text in the message, or parsing fails below.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //1、核销信息
        CouponEntityPOExample entityExample = new CouponEntityPOExample();
        // This example is reused for the update, so every row matching this code and company
        // receives the same field values.
        entityExample.createCriteria().andCouponCodeEqualTo(offlineVO.getCouponCode())
                .andSysCompanyIdEqualTo(findCompanyId);
        List<CouponEntityPO> entityPoList = couponEntityPoMapper.selectByExample(entityExample);
        if(CollectionUtils.isEmpty(entityPoList)){
            logger.info("enter MqCouponOfflineUseSit consumer method ! CouponEntityPO is null!"+JSONObject.toJSONString(entityPoList));
            return;
        }
        // Only the first row is checked for status and used as the source of the update values.
        CouponEntityPO entityPo = entityPoList.get(0);
        //查询优惠券状态是否已核销
        if (entityPo.getCouponStatus().equals(SystemConstants.COUPON_STATUS_USED)){
            logger.info("Coupon is used"+JSONObject.toJSONString(entityPo));
            return;
        }
        //2、核销门店信息
        if(StringUtils.isNotBlank(offlineVO.getUseStoreCode())){
            // The store id is set only when the response is non-null and its code equals SUCCESS;
            // otherwise the entity keeps its existing useStoreId.
            ResponseData<SysStorePo> responseData = storeServiceRpc.getStoreInfoByCodeAndSysCompanyId(offlineVO.getUseStoreCode(),findCompanyId);
            if (responseData!=null && SysResponseEnum.SUCCESS.getCode() == responseData.getCode()){
                entityPo.setUseStoreId(responseData.getData().getStoreId());
            }
        }
        //3、核销订单信息
        entityPo.setUseBusinessCode(offlineVO.getUseBusinessCode());
        entityPo.setUseBusinessAmount(offlineVO.getUseBusinessAmount());
        //4、核销时间
        try {
            if(offlineVO.getUseTime()!=null){
                // If parsing fails, the error is only logged and the stored use time stays. The
                // coupon is still marked used below.
                entityPo.setUseTime(dateFormat.parse(offlineVO.getUseTime()));
            }
        } catch (Exception e) {
            logger.info(SysResponseEnum.DATE_TRANSFER_EXCEPTION.getMessage());
        }
        //5、修改核销状态
        entityPo.setCouponStatus(SystemConstants.COUPON_STATUS_USED);
        // Status, isUse, useFrom 4 and the modified date are set together, and the status check
        // above reads this state on later messages.
        entityPo.setIsUse(SystemConstants.COUPON_DEFINITION_STATUS_USE);
        entityPo.setUseFrom((byte) 4);
        entityPo.setModifiedDate(new Date());

        //根据订单号调用会员微服获取会员编号
        OrderModel orderModel = new OrderModel();
        // The member lookup is keyed by brand, company and the order number from the message.
        orderModel.setBrandId(entityPo.getSysBrandId());
        orderModel.setSysCompanyId(entityPo.getSysCompanyId());
        orderModel.setOrderNo(offlineVO.getUseBusinessCode());
        ResponseData<MemberInfoModel> memberInfoModelResponseData = memberOrderApiService.queryMemberInfoByOrderNo(orderModel);
        logger.info("根据订单号:{}查询出来的会员是:{}",offlineVO.getUseBusinessCode(), JSON.toJSONString(memberInfoModelResponseData));
        // The using member is set only when the lookup returns data; otherwise useMemberCode stays
        // as loaded.
        if(memberInfoModelResponseData != null && memberInfoModelResponseData.getData()!= null){
            String useMemberCode= memberInfoModelResponseData.getData().getMemberCode();
            entityPo.setUseMemberCode(useMemberCode);
            entityPo.setUseBusinessAmount(offlineVO.getUseBusinessAmount());
        }
        //执行修改
        couponEntityPoMapper.updateByExampleSelective(entityPo,entityExample);
        // This runs after the update, and it uses the in-memory entity, which already carries the
        // order number and use time needed by the notice.
        ResponseData<String> responseData = sendMessage(entityPo);
        logger.info("enter MqCouponOfflineUseSit consumer method sendMessage! param:responseData:{}",JSONObject.toJSONString(responseData));

        //营销活动优惠券核销量+1
        if (entityPo.getSendType().equals(SendTypeEnum.SEND_COUPON_BATCH.getCode())){
            logger.info("enter MqCouponOfflineUseSit consumer method sendMessage!");
            BigDecimal useBusinessAmount = null;
            if(null!=offlineVO.getUseBusinessAmount()){
                useBusinessAmount = offlineVO.getUseBusinessAmount();
            }
            // The update receives the redeeming store, the sending campaign id, the order amount
            // (which may be null) and the discount money from the message.
            couponManualService.updateCouponManualCount(entityPo.getUseStoreId(),entityPo.getSendBusinessId(),
                    useBusinessAmount,offlineVO.getDiscountMoney());
        }

        logger.info("enter semd getTransferSend" ,entityPo.getCouponCode()+ JSONObject.toJSONString(entityPo));
        //赠券发放
        if(entityPo.getTransferSend()!=null && entityPo.getTransferSend()){
            SendCouponSimpleRequestVO sendVO = new SendCouponSimpleRequestVO();
            sendVO.setMemberCode(entityPo.getTransferMemberCode());
            sendVO.setCouponDefinitionId(entityPo.getTransferCouponDefinitionId());
            sendVO.setSendType(entityPo.getSendType());
            sendVO.setSendBussienId(entityPo.getSendBusinessId());
            sendVO.setBusinessName(entityPo.getBusinessName());
            sendVO.setBrandId(entityPo.getSysBrandId());
            sendVO.setCompanyId(entityPo.getSysCompanyId());
            sendVO.setBrandCode(entityPo.getBrandCode());
            sendCouponService.simple(sendVO);
        }
    }

}
