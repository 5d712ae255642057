/*
 * Issues coupons to members and carries them to the WeChat front end and to the offline connector
 * service, keeping the definition, entity, batch-record, manual-task and fail-log tables in step.
 * Entities are built from a definition by saveEntityList or savePreCouponEmpEntitySingle, which
 * share three ways of computing a validity window. The MQ consumer entry points onLine and
 * allChannelOnLine call saveEntityList through the lazily injected proxy of this same bean, and
 * use a Redis key so a redelivered slice creates nothing twice. Offline sync pushes one coupon or
 * a whole slice to the connector and writes every failure to the fail log. The producers page
 * members out of the search service, or loop over staff ids, and post each unit to RocketMQ,
 * checking a Redis flag between sends so a task can be stopped.
 */
package com.quatatec.couponservice.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.centerstageservice.rpc.SysOnlineOrgServcieRpc;
import com.quatatec.connectorservice.entity.Result;
import com.quatatec.connectorservice.entity.common.CouponBatchBindRequestVO;
import com.quatatec.connectorservice.entity.common.CouponBatchRequestVO;
import com.quatatec.connectorservice.entity.common.CouponBindRequestVO;
import com.quatatec.connectorservice.entity.common.CouponRequestVO;
import com.quatatec.connectorservice.interfaces.rpc.ConnectorServiceFeign;
import com.quatatec.couponfacade.enums.CouponManualTaskStatusEnum;
import com.quatatec.couponfacade.enums.SendTypeEnum;
import com.quatatec.couponfacade.models.bo.CouponCodeWithPwd;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOExample;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponManualPO;
import com.quatatec.couponfacade.models.po.CouponSendFailLogPO;
import com.quatatec.couponfacade.models.vo.CouponStatusUpdateBatchRequestVO;
import com.quatatec.couponfacade.models.vo.ProductCategoryVO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleOldVO;
import com.quatatec.couponfacade.utils.TimeUtils;
import com.quatatec.couponservice.common.constants.CouponConstants;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.utils.BusinessCodeUtil;
import com.quatatec.couponservice.common.utils.RedisLock;
import com.quatatec.couponservice.common.utils.StandardMessageUtil;
import com.quatatec.couponservice.mappers.CouponBatchSendRecordPOMapper;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponEntityPOMapper;
import com.quatatec.couponservice.mappers.CouponManualPOMapper;
import com.quatatec.couponservice.mappers.CouponSendFailLogPOMapper;
import com.quatatec.couponservice.rocketmq.MQSendCouponService;
import com.quatatec.couponservice.service.CouponEntityService;
import com.quatatec.couponservice.service.CouponManualService;
import com.quatatec.couponservice.service.CouponSendFailLogService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.couponservice.service.ThirdBusinessService;
import com.quatatec.members.facade.enums.DirectionEnum;
import com.quatatec.members.facade.es.pojo.MembersInfoSearchPojo;
import com.quatatec.members.facade.es.vo.MembersInfoSearchVo;
import com.quatatec.members.facade.es.vo.Order;
import com.quatatec.members.facade.es.vo.SearchRangRequest;
import com.quatatec.members.facade.service.api.MembersAdvancedSearchApiService;
import com.quatatec.members.facade.service.api.WxChannelInfoApiService;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;
import com.quatatec.members.facade.vo.WxChannelAndMemberVo;
import com.quatatec.members.facade.vo.WxChannelInfoVo;
import com.quatatec.messagefacade.interfaces.WechatCouponServiceFeign;
import com.quatatec.messagefacade.models.vo.CouponMessageVO;
import com.quatatec.thirdrouting.bo.AsynBO;
import com.quatatec.utils.exception.BizException;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.wechatfacade.interfaces.WxPublicServiceFeign;
import com.quatatec.wechatfacade.models.po.WxPublicPO;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.producer.SendResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SendCouponMqServiceImpl implements SendCouponMqService {

    private static final Logger logger = LoggerFactory.getLogger(SendCouponMqServiceImpl.class);

    /**
     * String-valued Redis access, used only for the stop flag: isObsolete reads it and
     * removeObsolete deletes it, under OBSOLETE_SEND_COUPON_TASK_TITLE followed by the manual task
     * id.
     */
    @Autowired
    private StringRedisTemplate stringRedisTemplate;
    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;
    @Autowired
    private CouponEntityPOMapper couponEntityPOMapper;
    @Autowired
    private CouponSendFailLogPOMapper couponSendFailLogPOMapper;
    @Autowired
    private WechatCouponServiceFeign wechatCouponServiceFeign;
    @Autowired
    private CouponBatchSendRecordPOMapper couponBatchSendRecordPOMapper;
    @Autowired
    private MQSendCouponService mqSendCouponService;
    @Autowired
    private ConnectorServiceFeign connectorServiceFeign;
    @Autowired
    private MembersAdvancedSearchApiService membersAdvancedSearchApiService;
    /**
     * Injected lazily, so a proxy stands in until first use. It supplies prepared code and
     * password pairs, manual records, task status updates and progress writes for the paged
     * producer.
     */
    @Lazy
    @Autowired
    private CouponManualService couponManualService;
    @Autowired
    private CouponManualPOMapper couponManualPOMapper;
    @Autowired
    private WxChannelInfoApiService wxChannelInfoApiService;

    @Autowired
    private CouponSendFailLogService couponSendFailLogService;
    @Autowired
    private WxPublicServiceFeign wxPublicServiceFeign;
    @Autowired
    private CouponEntityService couponEntityService;
    @Autowired
    private StandardMessageUtil standardMessageUtil;
    /**
     * The Spring proxy of this bean. onLine and allChannelOnLine call saveEntityList through it
     * rather than through this, so any behaviour the proxy adds to that method also applies on
     * those calls.
     */
    @Lazy
    @Autowired
    private SendCouponMqService sendCouponMqService;
    /**
     * Object-keyed Redis access, used only to read the duplicate-guard keys of onLine and
     * allChannelOnLine before any work is done. The keys themselves are written through redisLock.
     */
    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;
    @Autowired
    private ThirdBusinessService thirdBusinessService;
    /**
     * Sends the subscription form of the coupon-received message. Both the single and the batch
     * online senders call it after the WeChat receive call.
     */
    @Autowired
    private CouponMessageComponentServiceImpl couponMessageComponentService;
    /**
     * Compared against the definition's applianceOrgType. Only a definition whose type equals 2
     * and whose appliance org codes are non-blank triggers the lookup of its offline org codes
     * through sysOnlineOrgServcieRpc.
     */
    private final Integer COUPON_ORG_LIMIT = 2;//机构限制标识
    @Autowired
    private SysOnlineOrgServcieRpc sysOnlineOrgServcieRpc;

    /**
     * setNx claims a key only if it is absent, with a TTL. onLine and allChannelOnLine use it as
     * the second half of their duplicate guard, and the paged producer uses it to write the batch
     * total once.
     */
    @Autowired
    private RedisLock redisLock;

    /**
     * Records a coupon that was already issued elsewhere as a local entity. It needs a coupon
     * code, an ERP definition code and an ERP id; it resolves the definition and the member from
     * them and rejects a coupon code that already exists. Each refusal returns code FAILED with a
     * specific message and inserts nothing.
     */
    public ResponseData<String> simpleOldcouponSave(SendCouponSimpleOldVO param) {
        logger.info("enter SendCouponServiceImplSimpleOldcoupon", JSONObject.toJSONString(param));
        ResponseData<String> responseData = new ResponseData<>();

        // The three required-field checks run in this order and the first failure returns. A blank
        // definition code and a blank ERP id give the same SYSTEM_DATA_NOT_EMPTY message.
        if (StringUtils.isBlank(param.getCouponCode())) {
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.COUPON_CODE_NOT_NULL.getMessage());
            return responseData;
        }
        if (StringUtils.isBlank(param.getErpCouponDefinitionCode())) {
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.SYSTEM_DATA_NOT_EMPTY.getMessage());
            return responseData;
        }
        if (StringUtils.isBlank(param.getErpId())) {
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.SYSTEM_DATA_NOT_EMPTY.getMessage());
            return responseData;
        }
        CouponDefinitionPOExample example = new CouponDefinitionPOExample();
        example.createCriteria().andErpCouponDefinitionCodeEqualTo(param.getErpCouponDefinitionCode());

        // Several definitions can share one ERP code. The last row in whatever order the mapper
        // returns is used, and its brand scopes the member lookup below.
        List<CouponDefinitionPO> definitionPOList = couponDefinitionPOMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(definitionPOList)) {
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.COUPON_DEFINITION_TYPE_NOT_EXISTS.getMessage());
            return responseData;
        }
        CouponEntityPO entityPO = new CouponEntityPO();
        CouponDefinitionPO definitionPO = definitionPOList.get(definitionPOList.size()-1);
        // The member is found by ERP id within the definition's brand. Only the first row's member
        // code is kept, and it is written back onto param so the entity copies it from there.
        List<CouponEntityPO> memberCodeList = couponEntityPOMapper.findMemberCode(param.getErpId(), definitionPO.getSysBrandId());
        if (CollectionUtils.isEmpty(memberCodeList)) {
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.MEMBER_IS_EMPTY.getMessage());
            return responseData;
        }
        param.setMemberCode(memberCodeList.get(0).getMemberCode());

        // Any existing entity with this coupon code stops the save, so calling this twice with the
        // same code inserts only once.
        List<CouponEntityPO> couponEntityPOList = couponEntityPOMapper.findCouponCodeHave(param.getCouponCode());
        if (CollectionUtils.isNotEmpty(couponEntityPOList)) {
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.COUPON_CODE_HAVE.getMessage());
            return responseData;
        }

        // The status defaults to used. Only the literal "N" in isuse turns it to unused, so a null
        // or any other value keeps it as used.
        Byte couponStatus = SystemConstants.COUPON_STATUS_USED;

        try {
            // Dates must be eight digits, year then month then day, and parse to local midnight.
            // SimpleDateFormat is lenient by default, so out-of-range month or day values roll
            // over instead of failing.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            entityPO.setValidDateStart(sdf.parse(param.getStartTime()));
            entityPO.setValidDateEnd(sdf.parse(param.getEndTime()));
            if ("N".equals(param.getIsuse())) {
                couponStatus = SystemConstants.COUPON_STATUS_UNUSED;
            } else {
                // A use time is parsed only for a used coupon and only when one is supplied. An
                // unused coupon never gets a use time.
                if (StringUtils.isNotEmpty(param.getUseTime()))
                    entityPO.setUseTime(sdf.parse(param.getUseTime()));
            }
        } catch (ParseException e) {
            logger.error("异常:", e);
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.SYSTEM_ERROR_DATA.getMessage());
            return responseData;
        }
        // The business name and send type are set on param first and then copied onto the entity
        // below. Every coupon saved this way is therefore marked as a batch send.
        param.setBusinessName("手动同步券");
        param.setSendType(SendTypeEnum.SEND_COUPON_BATCH.getCode());
        entityPO.setCouponCode(param.getCouponCode());
        entityPO.setCouponDefinitionId(definitionPO.getCouponDefinitionId() + "");
        entityPO.setCouponBatchSendRecordId(definitionPO.getCouponDefinitionId());
        entityPO.setMemberCode(param.getMemberCode());
        entityPO.setCouponName(definitionPO.getCouponName());
        entityPO.setMoney(definitionPO.getMoney());
        entityPO.setDiscount(definitionPO.getDiscount());
        entityPO.setImg(definitionPO.getImg());
        entityPO.setInfo(definitionPO.getInfo());
        //转赠信息
        entityPO.setTransferSend(definitionPO.getTransferSend());
        entityPO.setTransferCouponDefinitionId(definitionPO.getTransferCouponDefinitionId());
        entityPO.setTransferInfo(definitionPO.getTransferInfo());
        entityPO.setBindStatus(SystemConstants.COUPON_BIND_STATUS_UNBIND); //绑定状态
        entityPO.setIsLock(SystemConstants.COUPON_STATUS_CHANGE_IS_UNLOCK);
        entityPO.setSendType(param.getSendType());
        entityPO.setSendBusinessId(param.getSendBussienId());
        entityPO.setRemark(definitionPO.getRemark());
        entityPO.setValid(SystemConstants.TABLE_VALID_EFFECTIVE);
        entityPO.setPreferentialType(definitionPO.getPreferentialType());
        entityPO.setCreateDate(TimeUtils.getNowTime());
        entityPO.setModifiedDate(TimeUtils.getNowTime());
        entityPO.setBrandCode(definitionPO.getBrandCode());
        entityPO.setSysBrandId(definitionPO.getSysBrandId());
        entityPO.setSysCompanyId(definitionPO.getSysCompanyId());
        entityPO.setBusinessName(param.getBusinessName());
        entityPO.setCouponStatus(couponStatus);
        // insertSelective writes only the non-null properties. Fields left unset here, such as the
        // use time of an unused coupon, fall back to the column defaults.
        couponEntityPOMapper.insertSelective(entityPO);
        // The third-party notification runs after the insert and is isolated in its own try block.
        // If it fails, the error is only logged; the saved entity stays and the caller still gets
        // the response created at the start.
        try {
            AsynBO asynBO = new AsynBO(entityPO.getSysCompanyId(), entityPO.getSysBrandId(),
                    "couponSend", JSON.toJSONString(entityPO));
            thirdBusinessService.asyn(asynBO);
        } catch (Exception e) {
            logger.error("saveErpSendCouponEntity thirdBusinessService.asyn e {}", e);
        }
        return responseData;
    }

    @Async
    @Override
    public ResponseData<String> sendCouponOnline(CouponDefinitionPO definitionPo, CouponEntityPO entityPo) {
        ResponseData<String> responseData = new ResponseData<>();
        // The public account lookup is made first, but its data is used only for the nickname, and
        // only if it is present.
        ResponseData<WxPublicPO> publicPO = wxPublicServiceFeign.getWxPublicBySysBrandId(definitionPo.getSysBrandId());
        //再发送待领取优惠券消息给前台 发放消息给微信
        CouponMessageVO messageVO = new CouponMessageVO();
        messageVO.setUseTime(entityPo.getCreateDate());
        messageVO.setSysCompanyId(entityPo.getSysCompanyId());
        messageVO.setMemberCode(entityPo.getMemberCode());
        messageVO.setCouponCode(entityPo.getCouponCode());
        messageVO.setCouponName(entityPo.getCouponName());
        // The denomination starts as the entity's money. It is replaced by the definition's money
        // or discount when the preferential type matches one of the two constants, so a discount
        // coupon sends its discount value, for example "8.5", instead.
        messageVO.setPreferentialType(entityPo.getPreferentialType() + "");
        messageVO.setDenomination(entityPo.getMoney() + "");
        messageVO.setValidDateStart(entityPo.getValidDateStart());
        messageVO.setValidDateEnd(entityPo.getValidDateEnd());
        messageVO.setSysBrandId(definitionPo.getSysBrandId());
        if (definitionPo.getPreferentialType().equals(SystemConstants.PREFERENTIAL_TYPE_MONEY)) {
            messageVO.setDenomination(definitionPo.getMoney() + "");
        } else if (definitionPo.getPreferentialType().equals(SystemConstants.PREFERENTIAL_TYPE_DISCOUNT)) {
            messageVO.setDenomination(definitionPo.getDiscount() + "");
        }

        messageVO.setSendType(entityPo.getSendType());//发送类型
        messageVO.setSendBusinessId(entityPo.getSendBusinessId());//发送单据Id

        WxChannelInfoVo channelVO = new WxChannelInfoVo();
        channelVO.setMemberCode(entityPo.getMemberCode());
        channelVO.setBrandId(entityPo.getSysBrandId());
        channelVO.setMiniProgram(1); //查询成员关注的微信
        ResponseData<WxChannelAndMemberVo> channelResult = wxChannelInfoApiService.getWxChannelInfoAndMemberInfo(channelVO);
        // With no channel data, the member name, phone and follow flag stay unset and the message
        // is still sent. With channel data, the company id taken from the channel replaces the one
        // copied from the entity.
        if (channelResult.getData() != null) {
            WxChannelInfoVo channelInfoVo = channelResult.getData().getWxChannelInfoVo();
            messageVO.setMemberName(channelInfoVo.getName());
            messageVO.setMemberPhone(channelInfoVo.getPhone());
            messageVO.setSendWxmember(channelInfoVo.getFocus() + "");//是否会员关注
            messageVO.setSysCompanyId(channelInfoVo.getSysCompanyId());
            // Service store and area code are filled only when the member info model is present as
            // well.
            if (channelResult.getData().getMemberInfoModel() != null) {
                messageVO.setServiceStoreId(channelResult.getData().getMemberInfoModel().getServiceStoreId());
                messageVO.setAreaCode(channelResult.getData().getMemberInfoModel().getAreaCode());
            }

        }
        if (publicPO.getData() != null) {
            messageVO.setNickName(publicPO.getData().getNickName());
        }
        logger.info("enter SendCouponServiceImpl couponnoe method" + JSONObject.toJSONString(messageVO) + JSONObject.toJSONString(channelVO) + JSONObject.toJSONString(channelResult.getData() == null ? null : channelResult.getData().getWxChannelInfoVo()));
        // Only the WeChat receive response becomes the return value. The subscription result is
        // logged, and the result of the standard message is not kept.
        responseData = wechatCouponServiceFeign.couponReceive(messageVO);

        //订阅消息
        logger.info("调用消息模块的sendCouponOnline.couponMessageComponentService.couponReceive:{}",JSON.toJSONString(messageVO));
        // The subscription message gets the entity's own validity window, which can differ from
        // the definition's when the window is relative.
        ResponseData<String> subscribeResp = couponMessageComponentService.couponReceive(messageVO, definitionPo,entityPo.getValidDateStart(),entityPo.getValidDateEnd());
        logger.info("sendCouponOnline#CouponMessageComponentServiceImpl#couponReceive#subscribeResp:{}",JSON.toJSONString(subscribeResp));
        logger.info("调用standardMessageUtil.receiveCouponMessage:{}",JSON.toJSONString(messageVO));
        standardMessageUtil.receiveCouponMessage(messageVO);


        return responseData;
    }

    /**
     * Pushes one coupon to the offline connector. It copies the definition and the entity into a
     * CouponRequestVO, recomputes relative validity windows, resolves the member's offline card
     * and ERP id, then either binds a prepared code (definition type 2) or sends the full coupon.
     * Failures are logged according to ifSendAgain. The returned response is always the empty one
     * created at the start, so the connector result shows only in the fail log.
     */
    public ResponseData<String> sendCouponOffline(CouponDefinitionPOWithBLOBs definitionPO, CouponEntityPO entityPO, Integer ifSendAgain) {
        ResponseData<String> responseData = new ResponseData<>();
        CouponRequestVO erp = new CouponRequestVO();
        erp.setCouponDefinitionCode(definitionPO.getCouponDefinitionCode());
        erp.setCouponName(definitionPO.getCouponName());
        erp.setCouponCode(entityPO.getCouponCode());

        erp.setBindStatus(entityPO.getBindStatus());
        erp.setUsePassword(entityPO.getUsePassword());
        erp.setSendType(entityPO.getSendType());
        erp.setSendBusinessId(entityPO.getSendBusinessId());
        erp.setUseType(entityPO.getUseType());
        erp.setUseStoreId(entityPO.getUseStoreId());
        erp.setUseBusinessCode(entityPO.getUseBusinessCode());
        erp.setUseTime(entityPO.getUseTime());
        erp.setUse(entityPO.getIsUse());
        erp.setUseChannel(definitionPO.getUseChannel());


        erp.setPreferentialType(definitionPO.getPreferentialType());
        erp.setMoney(definitionPO.getMoney());
        // A null discount is sent as zero. Money is passed through as it is.
        erp.setDiscount(definitionPO.getDiscount() == null ? BigDecimal.ZERO : definitionPO.getDiscount());
        // For the valid-day type the window is recomputed from now and written onto definitionPO
        // itself, so the caller's object changes. Unlike saveEntityList there is no end-of-day
        // rounding: validDay 30 gives an end exactly 30 days later at the current clock time.
        if (definitionPO.getValidType().equals(SystemConstants.VALID_TYPE__SOMEDAY)) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, definitionPO.getValidDay());
            definitionPO.setValidDateStart(TimeUtils.getNowTime());
            definitionPO.setValidDateEnd(calendar.getTime());
        } else if (SystemConstants.VALID_TYPE_DELAY.equals(definitionPO.getValidType())) {

            ZoneId zoneId = ZoneId.systemDefault();

            // Delayed start at midnight delayDay days ahead; the end is 23:59:59 on the last of
            // delayValidDay days. Both values go onto definitionPO, which erp copies below.
            LocalDate startDate = LocalDate.now().plusDays(definitionPO.getDelayDay());
            LocalDateTime validDateStart = startDate.atTime(0, 0, 0);
            ZonedDateTime startTime = validDateStart.atZone(zoneId);
            // Example: delayDay 2 and delayValidDay 7 start at midnight two days ahead and end at
            // 23:59:59 six days after that, covering seven calendar days. With delayValidDay 1 the
            // start and the end fall on the same day.
            LocalDate endDate = startDate.plusDays(definitionPO.getDelayValidDay() - 1L);
            LocalDateTime validEndDate = endDate.atTime(23, 59, 59);
            ZonedDateTime endTime = validEndDate.atZone(zoneId);

            definitionPO.setValidDateStart(Date.from(startTime.toInstant()));
            definitionPO.setValidDateEnd(Date.from(endTime.toInstant()));
        }
        // For any other valid type the fixed dates stored on the definition are sent unchanged.
        erp.setValidDateStart(definitionPO.getValidDateStart());
        erp.setValidDateEnd(definitionPO.getValidDateEnd());

        erp.setQrCode(definitionPO.getQrCode());
        erp.setImg(definitionPO.getImg());
        erp.setPerMaxNum(definitionPO.getPerMaxNum());
        erp.setRealName(definitionPO.getIsRealName());
        erp.setTransfer(definitionPO.getIsTransfer());
        erp.setActivitySuperpositionBlackList(definitionPO.getActivitySuperpositionBlackList());
        erp.setActivitySuperpositionWhiteList(definitionPO.getActivitySuperpositionWhiteList());
        erp.setSuperposition(definitionPO.getIsSuperposition());
        erp.setTagPriceLimit(definitionPO.getIsTagPriceLimit());
        //设置条件
        erp.setMinConsume(definitionPO.getMinConsume());
        erp.setCouponSaleAmount(definitionPO.getCouponSaleAmount());
        erp.setMaxPreferential(definitionPO.getMaxPreferential());
        erp.setMinCommodityNum(definitionPO.getMinCommodityNum());
        erp.setMaxCommodityNum(definitionPO.getMaxCommodityNum());
        erp.setMinDiscount(definitionPO.getMinDiscount());
        erp.setApplianceCommodityType(definitionPO.getApplianceCommodityType());
        erp.setApplianceStoreType(definitionPO.getApplianceStoreType());
        erp.setCommodityWhitelist(definitionPO.getCommodityWhitelist());
        erp.setCommodityBlacklist(definitionPO.getCommodityBlacklist());
        erp.setStoreWhitelist(definitionPO.getStoreWhitelist());
        erp.setStoreBlacklist(definitionPO.getStoreBlacklist());

        erp.setBrandId(definitionPO.getSysBrandId());

        WxChannelInfoVo channelVO = new WxChannelInfoVo();
        channelVO.setMemberCode(entityPO.getMemberCode());
        channelVO.setBrandId(entityPO.getSysBrandId());
        channelVO.setMiniProgram(1); //查询成员关注的微信
        ResponseData<WxChannelAndMemberVo> channelResult = wxChannelInfoApiService.getWxChannelInfoAndMemberInfo(channelVO);
        WxChannelInfoVo channelInfoVo = null;
        // Without channel data, the member code and ERP id stay unset and the request still goes
        // to the connector.
        if (channelResult.getData() != null && channelResult.getData().getWxChannelInfoVo() != null) {
            channelInfoVo = channelResult.getData().getWxChannelInfoVo();

            // The memberCode field of the connector request carries the offline card number, not
            // the local member code. The bind request below reads it back as the offline card.
            erp.setMemberCode(channelInfoVo.getOfflineCardNo());
            erp.setErpId(channelInfoVo.getErpId());
        }
        logger.info("enter hhhhhhhhh SendCouponServiceImpl sendCouponOffline:param:{}", JSONObject.toJSONString(erp) + JSONObject.toJSONString(channelResult));
        // The reissue flag decides the failure handling below: a first send creates a fail-log
        // row, while a reissue only updates the existing row.
        erp.setIdReissue(ifSendAgain);

        erp.setGoodsCondition(definitionPO.getGoodsCondition());
        // offlinePrdCode is a JSON array of ProductCategoryVO. Each entry's prdParentName label
        // (big, middle and small category, year, season) chooses which request field receives its
        // str value. Other labels are ignored, and a repeated label overwrites the earlier value.
        String offlinePrdCode = definitionPO.getOfflinePrdCode();
        if (StringUtils.isNoneBlank(offlinePrdCode)) {
            List<ProductCategoryVO> productCategoryVOS = JSON.parseArray(offlinePrdCode, ProductCategoryVO.class);
            for (ProductCategoryVO productCategoryVO:productCategoryVOS) {
                String prdParentName = productCategoryVO.getPrdParentName();
                String categoryValue = productCategoryVO.getStr();
                if ("大类".equals(prdParentName)) {
                    erp.setBigCategory(categoryValue);
                } else if ("中类".equals(prdParentName)) {
                    erp.setMiddleCategory(categoryValue);
                } else if ("小类".equals(prdParentName)) {
                    erp.setSmallCategory(categoryValue);
                } else if ("年份".equals(prdParentName)) {
                    erp.setParticularYear(categoryValue);
                } else if ("季节".equals(prdParentName)) {
                    erp.setSeason(categoryValue);
                }
            }
        }

        // The empty-string default is sent when the definition has no organization code. Otherwise
        // the mapper translates the company's online organization code into its offline org codes.
        String offlineOrgCodes = "";
        if (StringUtils.isNotBlank(definitionPO.getOrganizationCode())) {
            logger.info("enter SendCouponMqServiceImpl sendCouponOffline:sysCompanyId:{},organizationCode:{}", definitionPO.getSysCompanyId(), definitionPO.getOrganizationCode());
            offlineOrgCodes = couponDefinitionPOMapper.selectOfflineOrgCodesByOnline(definitionPO.getSysCompanyId(), definitionPO.getOrganizationCode());
        }
        erp.setOfflineOrgCodes(offlineOrgCodes);

        Result<Object> result = new Result<>();
        // Definition type 2 takes the bind path, which sends only the code, card, ERP id, category
        // and org fields. Every other type sends the full coupon request.
        if (definitionPO.getCouponDefinitionType().equals((byte) 2)) {
            CouponBindRequestVO couponBindRequestVO = new CouponBindRequestVO();
            couponBindRequestVO.setBrandId(erp.getBrandId());
            couponBindRequestVO.setCouponCode(erp.getCouponCode());
            couponBindRequestVO.setErpId(erp.getErpId());
            couponBindRequestVO.setOfflineCardNo(erp.getMemberCode());
            couponBindRequestVO.setIsReissue(erp.getIdReissue());

            couponBindRequestVO.setBigCategory(erp.getBigCategory());
            couponBindRequestVO.setMiddleCategory(erp.getMiddleCategory());
            couponBindRequestVO.setSmallCategory(erp.getSmallCategory());
            couponBindRequestVO.setParticularYear(erp.getParticularYear());
            couponBindRequestVO.setSeason(erp.getSeason());

            couponBindRequestVO.setOfflineOrgCodes(erp.getOfflineOrgCodes());
            //查询券定义下的线下机构
            if(COUPON_ORG_LIMIT.equals(definitionPO.getApplianceOrgType()) && StringUtils.isNotBlank(definitionPO.getApplianceOrgCodes())) {
                ResponseData<List<String>> listResponseData = sysOnlineOrgServcieRpc.queryOfflineOrgCodes(definitionPO.getSysCompanyId(), definitionPO.getApplianceOrgCodes());
                if(listResponseData != null && CollectionUtils.isNotEmpty(listResponseData.getData())){
                    String codes = listResponseData.getData().stream().collect(Collectors.joining(","));
                    couponBindRequestVO.setCouponDefOrgOfflineCodes(codes);
                }
            }

            // A blank coupon code, or the literal "0", skips the connector call. The result is
            // marked FAILED locally and flows into the fail-log handling below just like a
            // connector failure.
            String success = "0";
            logger.info("enter uuuuuuuuuusingleCouponBind:" + erp.getCouponCode() + "  MemberCode:" + erp.getMemberCode() + "  ErpId:" + erp.getErpId() + JSONObject.toJSONString(couponBindRequestVO));
            if (StringUtils.isNotBlank(couponBindRequestVO.getCouponCode()) && !success.equals(couponBindRequestVO.getCouponCode())) {
                result = connectorServiceFeign.singleCouponBind(couponBindRequestVO);
            } else {
                logger.info("enter uuuuuuuuuusingleCouponBin：没有券号了:"+erp.getMemberCode());
                result.setCode(SysResponseEnum.FAILED.getCode());
            }

        } else {
            result = connectorServiceFeign.singlecoupon(erp);
        }

        logger.info("enter uuuuuuuuuuuuuuuuuu SendCouponServiceImpl sendCouponOffline:param 1:{}", JSONObject.toJSONString(result));
        // A failed first attempt writes a new fail-log row from the definition and the entity.
        if (SysResponseEnum.SUCCESS.getCode() != result.getCode() && erp.getIdReissue().equals(SystemConstants.COUPON_SEND_AGAIN_NO)) {//首次下传失败，组装数据保存企划数据库
            couponSendFailLogService.saveCouponSendFailLog(definitionPO, entityPO, result.getMessage());
        }
        // A failed reissue only marks the existing fail-log row as unsent with the new message.
        // That row is found by entity id for type 2 and by coupon code otherwise.
        if (SysResponseEnum.SUCCESS.getCode() != result.getCode() && erp.getIdReissue().equals(SystemConstants.COUPON_SEND_AGAIN_YES)) {//补发下传失败，修改企划数据库发送状态
            if (definitionPO.getCouponDefinitionType().equals((byte) 2)) {
                couponSendFailLogService.updateSendStatus(SystemConstants.COUPON_SEND_NO, entityPO.getCouponEntityId(), result.getMessage());
            } else {
                couponSendFailLogService.updateSendStatus(SystemConstants.COUPON_SEND_NO, entityPO.getCouponCode(), result.getMessage());
            }
        }
        return responseData;
    }

    /**
     * Builds one entity for each member in requestVo's manual member list, inserts all of them
     * with one insertBatch, then notifies the third-party service once per entity. It returns the
     * built list. The list must not be null; when it is empty, nothing is inserted and an empty
     * list comes back.
     */
    @Override
    public List<CouponEntityPO> saveEntityList(CouponDefinitionPOWithBLOBs definitionPo, SendCouponBatchRequestVO requestVo,
                                               Long batchId, Byte couponStatus) {
        logger.info("enter SendCouponMQServiceImpl saveEntityList method");
        List<MemberInfoSimpleVO> memberList = requestVo.getMemberListManual();
        List<CouponEntityPO> entityPOList = new ArrayList<>();
        for (int i = 0; i < memberList.size(); i++) {
            // A fresh code is generated for every member from the company and the ERP definition
            // code. For definition type 2 it is replaced by a prepared code with its password.
            // When none is left, a placeholder from getCouponCodeFalseCode is used, whose prefix
            // sendCouponBatchOfflineFail later turns into fail reason "3".
            String couponCode = BusinessCodeUtil.getCouponCodeForSysCompany(definitionPo.getSysCompanyId(), definitionPo.getErpCouponDefinitionCode());
            CouponEntityPO entityPO = new CouponEntityPO();
            if (definitionPo.getCouponDefinitionType().equals((byte) 2)) {

                ResponseData<CouponCodeWithPwd> couponCodeWithPwdResponseData = couponManualService.getCouponCodeWithPwd(definitionPo.getCouponDefinitionId(), definitionPo.getSysBrandId());
                // Response code 0 means a prepared code was handed out. Any other code falls back
                // to the placeholder, and no password is set.
                if (couponCodeWithPwdResponseData.getCode() == 0) {
                    couponCode = couponCodeWithPwdResponseData.getData().getCouponCode();
                    entityPO.setUsePassword(couponCodeWithPwdResponseData.getData().getUsePwd());
                } else {
                    logger.info("enter SendCouponServiceImpl saveEntityList method 没有券号了,默认给个假的券号");

                    couponCode = BusinessCodeUtil.getCouponCodeFalseCode();
                }

            }
            entityPO.setCouponCode(couponCode);
            entityPO.setSysCompanyId(definitionPo.getSysCompanyId());
            entityPO.setSysBrandId(definitionPo.getSysBrandId());
            entityPO.setBrandCode(definitionPo.getBrandCode());
            entityPO.setCouponDefinitionId(definitionPo.getCouponDefinitionId() + "");
            entityPO.setCouponBatchSendRecordId(batchId);
            entityPO.setMemberCode(memberList.get(i).getMemberCode());
            memberList.get(i).getCardNo();
            entityPO.setCouponName(definitionPo.getCouponName());
            entityPO.setMoney(definitionPo.getMoney());
            entityPO.setDiscount(definitionPo.getDiscount());
            entityPO.setImg(definitionPo.getImg());
            entityPO.setInfo(definitionPo.getInfo());
            entityPO.setBindStatus(SystemConstants.COUPON_BIND_STATUS_UNBIND); //绑定状态
            //计算有效时间
            Calendar calendar = Calendar.getInstance();
            // Valid-day type: the window runs from now until the end of the day that lies validDay
            // days ahead. For example, validDay 7 ends on the seventh day after today at 23:59:59.
            if (definitionPo.getValidType().equals(SystemConstants.VALID_TYPE__SOMEDAY)) {
                calendar.add(Calendar.DATE, definitionPo.getValidDay());
                //将时间设置成当天的23:59:59
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.MILLISECOND, 59);
                entityPO.setValidDateStart(TimeUtils.getNowTime());
                entityPO.setValidDateEnd(calendar.getTime());
            } else if (SystemConstants.VALID_TYPE_DELAY.equals(definitionPo.getValidType())) {

                ZoneId zoneId = ZoneId.systemDefault();

                LocalDate startDate = LocalDate.now().plusDays(definitionPo.getDelayDay());
                LocalDateTime validDateStart = startDate.atTime(0, 0, 0);
                ZonedDateTime startTime = validDateStart.atZone(zoneId);
                LocalDate endDate = startDate.plusDays(definitionPo.getDelayValidDay() - 1L);
                LocalDateTime validEndDate = endDate.atTime(23, 59, 59);
                ZonedDateTime endTime = validEndDate.atZone(zoneId);

                entityPO.setValidDateStart(Date.from(startTime.toInstant()));
                entityPO.setValidDateEnd(Date.from(endTime.toInstant()));
            } else {
                entityPO.setValidDateStart(definitionPo.getValidDateStart());
                //将时间设置成当天的23:59:59
                calendar.setTime(definitionPo.getValidDateEnd());
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.MILLISECOND, 59);
                entityPO.setValidDateEnd(calendar.getTime());
            }
            entityPO.setIsLock(SystemConstants.COUPON_STATUS_CHANGE_IS_UNLOCK);
            // The send type and send business id come from the request's business type and
            // business id. The batch online sender later copies them into every message.
            entityPO.setSendType(requestVo.getBusinessType());
            entityPO.setSendBusinessId(requestVo.getBusinessId());
            // Every entity starts unused. couponStatus comes from the caller, so the same builder
            // serves each status the callers pass in.
            entityPO.setIsUse(SystemConstants.COUPON_USE_UNUSED);
            entityPO.setCouponStatus(couponStatus);
            entityPO.setInfo(definitionPo.getInfo());
            entityPO.setValid(SystemConstants.TABLE_VALID_EFFECTIVE);
            entityPO.setPreferentialType(definitionPo.getPreferentialType());
            entityPO.setCreateDate(TimeUtils.getNowTime());
            entityPO.setModifiedDate(TimeUtils.getNowTime());
            entityPO.setCreateUserId(requestVo.getCreateUserId());
            entityPO.setCreateUserName(requestVo.getCreateUserName());
            entityPO.setBusinessName(requestVo.getBusinessName());
            entityPO.setCouponBatchSendRecordId(definitionPo.getBatchSendCodeDetail());
            //转赠信息
            entityPO.setTransferSend(definitionPo.getTransferSend());
            entityPO.setTransferCouponDefinitionId(definitionPo.getTransferCouponDefinitionId());
            entityPO.setTransferInfo(definitionPo.getTransferInfo());
            entityPOList.add(entityPO);

        }
        // All rows are inserted first and then announced one by one. A failed notification is
        // logged for that coupon only and does not stop the remaining ones.
        if (!CollectionUtils.isEmpty(entityPOList)) {
            couponEntityPOMapper.insertBatch(entityPOList);
            for(CouponEntityPO entityPO : entityPOList) {
                try {
                    AsynBO asynBO = new AsynBO(entityPO.getSysCompanyId(), entityPO.getSysBrandId(),
                            "couponSend", JSON.toJSONString(entityPO));
                    thirdBusinessService.asyn(asynBO);
                } catch (Exception e) {
                    logger.error("couponinsertBatch thirdBusinessService.asyn e {}", e);
                }
            }
        }
        return entityPOList;

    }

    /**
     * MQ consumer step that creates the entities of one slice at most once. The guard key is built
     * from the definition id, the batch detail code and the first member's code, for example
     * "coupon:mqConsumer:onLine:create:12::D1::M100". The member list must be non-empty, or get(0)
     * throws.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<CouponEntityPO> onLine(CouponDefinitionPOWithBLOBs definitionPo, SendCouponBatchRequestVO requestVo,
                                       CouponBatchSendRecordPO batchPo, Byte couponStatus) {
        String key = "coupon:mqConsumer:onLine:create:" + definitionPo.getCouponDefinitionId() + "::" +
                requestVo.getBatchSendCodeDetail() + "::" + requestVo.getMemberListManual().get(0).getMemberCode();
        // An existing key means the slice was already processed, so null is returned and callers
        // must handle it. The read and the later setNx are separate steps, so two consumers can
        // both pass this check.
        if (redisTemplate.opsForValue().get(key) != null) {
            return null;
        }
        // saveEntityList is called through the bean's own proxy rather than through this.
        List<CouponEntityPO> entityPOList = sendCouponMqService.saveEntityList(definitionPo, requestVo,
                batchPo.getCouponBatchSendRecordId(), couponStatus);
        //修改MQ任务状态
        if (SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(batchPo.getBizType())
                && !CollectionUtils.isEmpty(entityPOList)) {
            couponManualService.findAndUpdateTaskStatus(requestVo.getTotalNumber(), entityPOList.size()
                    , requestVo.getCouponManualId());
        }

        // The key is claimed only after the inserts, with a TTL of 60*60*72 = 259200. If another
        // consumer claimed it first, the BizException triggers rollbackFor=Exception and the
        // inserts of this slice are undone.
        if (!redisLock.setNx(key, 60L * 60 * 72)) {
            logger.error("券重复发放:" + key);
            throw new BizException(-1, "券重复发放");
        }
        return entityPOList;
    }


    @Override
    @Transactional
    public List<CouponEntityPO> allChannelOnLine(CouponDefinitionPOWithBLOBs definitionPO, SendCouponBatchRequestVO requestVO,
                                                 CouponBatchSendRecordPO batchPO, Byte couponStatus) {
        String key = "coupon:mqConsumer:allChannel:onLine:create:" + definitionPO.getCouponDefinitionId() + ":" +
                requestVO.getBatchSendCodeDetail() + ":" + requestVO.getMemberListManual().get(0).getMemberCode();
        if (redisTemplate.opsForValue().get(key) != null) {
            return null;
        }
        List<CouponEntityPO> entityPOList = sendCouponMqService.saveEntityList(definitionPO, requestVO,
                batchPO.getCouponBatchSendRecordId(), couponStatus);
        if (!redisLock.setNx(key, 60L * 60 * 72)) {
            logger.error("券重复发放:" + key);
            throw new BizException(-1, "券重复发放");
        }
        return entityPOList;
    }

    /**
     * Batch form of sendCouponOnline: one message per entity, built the same way and sent to the
     * same three senders. The coupon name and preferential type come from the definition here, and
     * when the type matches neither constant the denomination stays unset. The public account is
     * fetched once for the whole list. The WeChat responses are discarded and the empty response
     * is returned.
     */
    @Override
    @Async
    public ResponseData<String> sendCouponBatchOnline(CouponDefinitionPO definitionPo, List<CouponEntityPO> entityPoList) {
        logger.info("enter SendCouponServiceImpl sendCouponBatchOnline method");
        ResponseData<String> responseData = new ResponseData<>();

        ResponseData<WxPublicPO> publicPO = wxPublicServiceFeign.getWxPublicBySysBrandId(definitionPo.getSysBrandId());
        for (int i = 0; i < entityPoList.size(); i++) {
            //再发送待领取优惠券消息给前台 发放消息给微信
            CouponMessageVO messageVO = new CouponMessageVO();

            messageVO.setUseTime(entityPoList.get(i).getCreateDate());
            messageVO.setSysCompanyId(entityPoList.get(i).getSysCompanyId());
            messageVO.setMemberCode(entityPoList.get(i).getMemberCode());
            messageVO.setCouponCode(entityPoList.get(i).getCouponCode());
            messageVO.setCouponName(definitionPo.getCouponName());
            messageVO.setPreferentialType(definitionPo.getPreferentialType() + "");
            if (definitionPo.getPreferentialType().equals(SystemConstants.PREFERENTIAL_TYPE_MONEY)) {
                messageVO.setDenomination(definitionPo.getMoney() + "");
            } else if (definitionPo.getPreferentialType().equals(SystemConstants.PREFERENTIAL_TYPE_DISCOUNT)) {
                messageVO.setDenomination(definitionPo.getDiscount() + "");
            }
            messageVO.setValidDateStart(entityPoList.get(i).getValidDateStart());
            messageVO.setValidDateEnd(entityPoList.get(i).getValidDateEnd());
            messageVO.setSysBrandId(entityPoList.get(i).getSysBrandId());

            messageVO.setSendType(entityPoList.get(i).getSendType());//发送类型
            messageVO.setSendBusinessId(entityPoList.get(i).getSendBusinessId());//发送单据Id
            /**调用前台消息*/
            WxChannelInfoVo channelVO = new WxChannelInfoVo();
            channelVO.setMemberCode(entityPoList.get(i).getMemberCode());
            channelVO.setBrandId(entityPoList.get(i).getSysBrandId());
            channelVO.setMiniProgram(1); //查询成员关注的微信
            ResponseData<WxChannelAndMemberVo> channelResult = wxChannelInfoApiService.getWxChannelInfoAndMemberInfo(channelVO);
            // As in the single sender, missing channel data leaves the member fields empty; the
            // company id from the channel overrides the entity's when it is present.
            if (channelResult.getData() != null) {
                WxChannelInfoVo channelInfoVo = channelResult.getData().getWxChannelInfoVo();
                messageVO.setMemberName(channelInfoVo.getName());
                messageVO.setMemberPhone(channelInfoVo.getPhone());
                messageVO.setSendWxmember(channelInfoVo.getFocus() + "");
                messageVO.setSysCompanyId(channelInfoVo.getSysCompanyId());
                if (channelResult.getData().getMemberInfoModel() != null) {
                    messageVO.setServiceStoreId(channelResult.getData().getMemberInfoModel().getServiceStoreId());
                    messageVO.setAreaCode(channelResult.getData().getMemberInfoModel().getAreaCode());
                }


            }
            if (publicPO.getData() != null) {
                messageVO.setNickName(publicPO.getData().getNickName());
            }
            logger.info("enter SendCouponServiceImpl couponReceive method1" + JSONObject.toJSONString(messageVO) + JSONObject.toJSONString(channelVO) + JSONObject.toJSONString(channelResult.getData() == null ? null : channelResult.getData().getWxChannelInfoVo()));
            // Each entity is sent on its own; no response is checked, so one failed receive call
            // does not stop the loop unless it throws.
            wechatCouponServiceFeign.couponReceive(messageVO);

            //订阅消息
            logger.info("调用消息模块的sendCouponBatchOnline.couponMessageComponentService.couponReceive:{}",JSON.toJSONString(messageVO));
            ResponseData<String> subscribeResp = couponMessageComponentService.couponReceive(messageVO, definitionPo,
                                    entityPoList.get(i).getValidDateStart(),entityPoList.get(i).getValidDateEnd());
            logger.info("sendCouponBatchOnline#CouponMessageComponentServiceImpl#couponReceive#subscribeResp:{}",JSON.toJSONString(subscribeResp));

            logger.info("调用sendCouponBatchOnline.standardMessageUtil.receiveCouponMessage1:{}",JSON.toJSONString(messageVO));
            standardMessageUtil.receiveCouponMessage(messageVO);
        }
        return responseData;
    }

    /**
     * Synchronises one slice of entities with the offline connector and returns the per-coupon
     * status data it reports. It builds one connector request per entity, then takes one of three
     * paths: batch bind for type 2, the employee batch for the employee channel, or the general
     * batch sync. A failure on any path marks every code of the slice as failed through
     * sendCouponBatchOfflineFail.
     */
    @Override
    public ResponseData<CouponStatusUpdateBatchRequestVO> sendCouponBatchOfflineSync(CouponDefinitionPOWithBLOBs definitionPo,
                                                                                     List<CouponEntityPO> entityPoList,
                                                                                     CouponBatchSendRecordPO batchPo,
                                                                                     SendCouponBatchRequestVO requestVo) {
        logger.info("enter sendCouponBatchOffline mq:{}" + JSONObject.toJSONString(entityPoList) + "----" + JSON.toJSONString(definitionPo));
        ResponseData<String> responseData = new ResponseData<>();
        List<CouponRequestVO> erpList = new ArrayList<>();
        List<String> failCouponCodeList = new ArrayList<>();
        // Two lookups built from the manual member list: carNoMap maps member code to offline
        // card, and erpMap maps offline card to ERP id. A repeated key keeps the last value. A
        // null list leaves both maps empty, so every card and ERP id resolves to null.
        Map<String, String> erpMap = new HashMap<>();
        Map<String, String> carNoMap = new HashMap<>();
        if (requestVo.getMemberListManual() != null) {
            requestVo.getMemberListManual().forEach(vo -> {
                carNoMap.put(vo.getMemberCode(), vo.getOfflineCardNo());
                erpMap.put(vo.getOfflineCardNo(), vo.getErpId());
            });
        }

        String offlineOrgCodes = "";
        if (StringUtils.isNotBlank(definitionPo.getOrganizationCode())) {
            logger.info("enter SendCouponMqServiceImpl sendCouponBatchOfflineSync:sysCompanyId:{},organizationCode:{}", definitionPo.getSysCompanyId(), definitionPo.getOrganizationCode());
            offlineOrgCodes = couponDefinitionPOMapper.selectOfflineOrgCodesByOnline(definitionPo.getSysCompanyId(), definitionPo.getOrganizationCode());
        }

        // Computed once for the whole slice under the same type-2 rule as sendCouponOffline. Each
        // request and the batch object all carry the same joined string.
        String couponDefOrgOfflineCodes = "";
        //查询券定义下的线下机构
        if(COUPON_ORG_LIMIT.equals(definitionPo.getApplianceOrgType()) && StringUtils.isNotBlank(definitionPo.getApplianceOrgCodes())){
            ResponseData<List<String>> listResponseData = sysOnlineOrgServcieRpc.queryOfflineOrgCodes(definitionPo.getSysCompanyId(), definitionPo.getApplianceOrgCodes());
            if(listResponseData != null && CollectionUtils.isNotEmpty(listResponseData.getData())){
                couponDefOrgOfflineCodes = String.join(",", listResponseData.getData());
            }
        }

        for (int i = 0; i < entityPoList.size(); i++) {
            // Every coupon code is added before anything is sent, so a failure anywhere in the
            // call marks the whole slice, not just the rejected coupons.
            failCouponCodeList.add(entityPoList.get(i).getCouponCode());
            CouponRequestVO erp = new CouponRequestVO();
            // Only type 1 is forwarded, as the string "1". Any other type leaves the field unset.
            if (requestVo.getType() == 1) {
                erp.setType("1");
            }
            erp.setCouponDefinitionCode(definitionPo.getErpCouponDefinitionCode());
            erp.setCouponName(definitionPo.getCouponName());
            erp.setCouponCode(entityPoList.get(i).getCouponCode());
            erp.setBindStatus(entityPoList.get(i).getBindStatus());
            erp.setUsePassword(entityPoList.get(i).getUsePassword());
            erp.setSendType(entityPoList.get(i).getSendType());
            erp.setSendBusinessId(entityPoList.get(i).getSendBusinessId());
            erp.setUseType(entityPoList.get(i).getUseType());
            erp.setUseStoreId(entityPoList.get(i).getUseStoreId());
            erp.setUseBusinessCode(entityPoList.get(i).getUseBusinessCode());
            erp.setUseTime(entityPoList.get(i).getUseTime());
            erp.setUse(entityPoList.get(i).getIsUse());
            erp.setUseChannel(definitionPo.getUseChannel());

            erp.setPreferentialType(definitionPo.getPreferentialType());
            erp.setMoney(definitionPo.getMoney());
            erp.setDiscount(definitionPo.getDiscount());

            erp.setSendCouponUserName(entityPoList.get(i).getCreateUserName());

            // The relative window is recomputed on definitionPo inside the loop, so each request
            // takes a slightly later "now". The mutated dates also stay on the caller's object.
            if (definitionPo.getValidType().equals(SystemConstants.VALID_TYPE__SOMEDAY)) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, definitionPo.getValidDay());
                definitionPo.setValidDateStart(TimeUtils.getNowTime());
                definitionPo.setValidDateEnd(calendar.getTime());
            } else if (SystemConstants.VALID_TYPE_DELAY.equals(definitionPo.getValidType())) {

                ZoneId zoneId = ZoneId.systemDefault();

                LocalDate startDate = LocalDate.now().plusDays(definitionPo.getDelayDay());
                LocalDateTime validDateStart = startDate.atTime(0, 0, 0);
                ZonedDateTime startTime = validDateStart.atZone(zoneId);
                LocalDate endDate = startDate.plusDays(definitionPo.getDelayValidDay() - 1L);
                LocalDateTime validEndDate = endDate.atTime(23, 59, 59);
                ZonedDateTime endTime = validEndDate.atZone(zoneId);

                definitionPo.setValidDateStart(Date.from(startTime.toInstant()));
                definitionPo.setValidDateEnd(Date.from(endTime.toInstant()));
            }
            erp.setValidDateStart(definitionPo.getValidDateStart());
            erp.setValidDateEnd(definitionPo.getValidDateEnd());

            erp.setQrCode(definitionPo.getQrCode());
            erp.setImg(definitionPo.getImg());
            erp.setPerMaxNum(definitionPo.getPerMaxNum());
            erp.setRealName(definitionPo.getIsRealName());
            erp.setTransfer(definitionPo.getIsTransfer());
            erp.setActivitySuperpositionBlackList(definitionPo.getActivitySuperpositionBlackList());
            erp.setActivitySuperpositionWhiteList(definitionPo.getActivitySuperpositionWhiteList());
            erp.setSuperposition(definitionPo.getIsSuperposition());
            erp.setTagPriceLimit(definitionPo.getIsTagPriceLimit());
            //设置条件
            erp.setMinConsume(definitionPo.getMinConsume());
            erp.setCouponSaleAmount(definitionPo.getCouponSaleAmount());
            erp.setMaxPreferential(definitionPo.getMaxPreferential());
            erp.setMinCommodityNum(definitionPo.getMinCommodityNum());
            erp.setMaxCommodityNum(definitionPo.getMaxCommodityNum());
            erp.setMinDiscount(definitionPo.getMinDiscount());
            erp.setApplianceCommodityType(definitionPo.getApplianceCommodityType());
            erp.setApplianceStoreType(definitionPo.getApplianceStoreType());
            erp.setCommodityWhitelist(definitionPo.getCommodityWhitelist());
            erp.setCommodityBlacklist(definitionPo.getCommodityBlacklist());
            erp.setStoreWhitelist(definitionPo.getStoreWhitelist());
            erp.setStoreBlacklist(definitionPo.getStoreBlacklist());

            // Employee-channel coupons send the member code itself. All others send the offline
            // card looked up in carNoMap.
            if (SystemConstants.USE_CHANNEL_EMP.equals(definitionPo.getUseChannel())) {
                logger.info("员工券，员工编号:" + JSONObject.toJSONString(entityPoList.get(i)));
                erp.setMemberCode(entityPoList.get(i).getMemberCode());
            } else {
                erp.setMemberCode(carNoMap.get(entityPoList.get(i).getMemberCode()));
            }
            // The ERP id is resolved in two steps: member code to card, then card to ERP id. A
            // member missing from either map gets null.
            erp.setErpId(erpMap.get(carNoMap.get(entityPoList.get(i).getMemberCode())));

            erp.setOfflineOrgCodes(offlineOrgCodes);
            erp.setCouponDefOrgOfflineCodes(couponDefOrgOfflineCodes);
            erp.setGoodsCondition(definitionPo.getGoodsCondition());
            String offlinePrdCode = definitionPo.getOfflinePrdCode();
            if (StringUtils.isNoneBlank(offlinePrdCode)) {
                List<ProductCategoryVO> productCategoryVOS = JSON.parseArray(offlinePrdCode, ProductCategoryVO.class);
                for (ProductCategoryVO productCategoryVO:productCategoryVOS) {
                    String prdParentName = productCategoryVO.getPrdParentName();
                    String categoryValue = productCategoryVO.getStr();
                    if ("大类".equals(prdParentName)) {
                        erp.setBigCategory(categoryValue);
                    } else if ("中类".equals(prdParentName)) {
                        erp.setMiddleCategory(categoryValue);
                    } else if ("小类".equals(prdParentName)) {
                        erp.setSmallCategory(categoryValue);
                    } else if ("年份".equals(prdParentName)) {
                        erp.setParticularYear(categoryValue);
                    } else if ("季节".equals(prdParentName)) {
                        erp.setSeason(categoryValue);
                    }
                }
            }

            erpList.add(erp);
        }
        // The batch wrapper repeats the brand, the org codes, the goods condition and the category
        // fields at batch level. The batch code comes from the batch record.
        CouponBatchRequestVO batchVO = new CouponBatchRequestVO();
        batchVO.setList(erpList);
        batchVO.setBrandId(definitionPo.getSysBrandId());
        batchVO.setBatchCode(batchPo.getBatchSendCode());
        batchVO.setOfflineOrgCodes(offlineOrgCodes);
        batchVO.setCouponDefOrgOfflineCodes(couponDefOrgOfflineCodes);

        batchVO.setGoodsCondition(definitionPo.getGoodsCondition());
        // This path always sends a first attempt, so the reissue test in each failure check below
        // always holds and only the response code decides.
        batchVO.setIsReissue(SystemConstants.COUPON_SEND_AGAIN_NO);
        logger.info("enter  connectorServiceFeign sendCouponBatchOffline:param:{}", JSONObject.toJSONString(batchVO));
        batchVO.setGoodsCondition(definitionPo.getGoodsCondition());
        String offlinePrdCode = definitionPo.getOfflinePrdCode();
        if (StringUtils.isNoneBlank(offlinePrdCode)) {
            List<ProductCategoryVO> productCategoryVOS = JSON.parseArray(offlinePrdCode, ProductCategoryVO.class);
            for (ProductCategoryVO productCategoryVO:productCategoryVOS) {
                String prdParentName = productCategoryVO.getPrdParentName();
                String categoryValue = productCategoryVO.getStr();
                if ("大类".equals(prdParentName)) {
                    batchVO.setBigCategory(categoryValue);
                } else if ("中类".equals(prdParentName)) {
                    batchVO.setMiddleCategory(categoryValue);
                } else if ("小类".equals(prdParentName)) {
                    batchVO.setSmallCategory(categoryValue);
                } else if ("年份".equals(prdParentName)) {
                    batchVO.setParticularYear(categoryValue);
                } else if ("季节".equals(prdParentName)) {
                    batchVO.setSeason(categoryValue);
                }
            }
        }

        // Type 2 definitions bind prepared codes in one call and return no data, only the code
        // (FAILED when the bind was refused). The per-coupon status update is applied here instead.
        if (definitionPo.getCouponDefinitionType().equals((byte) 2)) {

            Result result = new Result();
            try {
                CouponBatchBindRequestVO couponBatchBindRequestVO = new CouponBatchBindRequestVO();
                couponBatchBindRequestVO.setBrandId(batchVO.getBrandId());
                couponBatchBindRequestVO.setBatchCode(batchVO.getBatchCode());
                couponBatchBindRequestVO.setIsReissue(SystemConstants.COUPON_SEND_AGAIN_NO);
                List<CouponBindRequestVO> couponBindRequestVOList = new ArrayList<CouponBindRequestVO>();
                for (CouponRequestVO erp : batchVO.getList()) {
                    CouponBindRequestVO couponBindRequestVO = new CouponBindRequestVO();
                    couponBindRequestVO.setErpCouponDefinitionCode(definitionPo.getErpCouponDefinitionCode());
                    couponBindRequestVO.setBrandId(batchVO.getBrandId());
                    couponBindRequestVO.setCouponCode(erp.getCouponCode());
                    // erpMap is keyed by offline card, and the memberCode field of the request
                    // holds the card outside the employee channel, so the ERP id is found by the
                    // card.
                    couponBindRequestVO.setErpId(erpMap.get(erp.getMemberCode()));
                    couponBindRequestVO.setOfflineCardNo(erp.getMemberCode());
                    couponBindRequestVO.setIsReissue(SystemConstants.COUPON_SEND_AGAIN_NO);

                    couponBindRequestVO.setBigCategory(erp.getBigCategory());
                    couponBindRequestVO.setMiddleCategory(erp.getMiddleCategory());
                    couponBindRequestVO.setSmallCategory(erp.getSmallCategory());
                    couponBindRequestVO.setParticularYear(erp.getParticularYear());
                    couponBindRequestVO.setSeason(erp.getSeason());

                    couponBindRequestVO.setOfflineOrgCodes(erp.getOfflineOrgCodes());
                    couponBindRequestVO.setCouponDefOrgOfflineCodes(couponDefOrgOfflineCodes);

                    couponBindRequestVO.setSendCouponUserName(erp.getSendCouponUserName());
                    couponBindRequestVOList.add(couponBindRequestVO);
                }
                couponBatchBindRequestVO.setList(couponBindRequestVOList);

                logger.info("enter SendCouponServiceImpl connectorServiceFeignBatchCouponBind batchCouponBindSync:param:{}",
                        JSONObject.toJSONString(couponBatchBindRequestVO));
                logger.info("开始调用connectorServiceFeign服务-batchCouponBindSync param : {}", JSONObject.toJSONString(couponBatchBindRequestVO));
                // The connector's per-coupon data is applied through updateCouponStatusBatch even
                // when the overall code reports failure. Errors in that update are logged and do
                // not change the response.
                Result<CouponStatusUpdateBatchRequestVO> batchCouponBindSyncResult = connectorServiceFeign.batchCouponBindSync(couponBatchBindRequestVO);
                logger.info("enter wwwwwwwwwwwwwwwwwwwwwwww SendCouponServiceImpl batchCouponBindSync:result:{}",
                        JSONObject.toJSONString(batchCouponBindSyncResult));
                if (SysResponseEnum.SUCCESS.getCode() != batchCouponBindSyncResult.getCode() && batchVO.getIsReissue().equals(SystemConstants.COUPON_SEND_AGAIN_NO)) {
                    logger.info("enter failCouponCodeList:{},batchPO:{}", JSONObject.toJSONString(failCouponCodeList), JSONObject.toJSONString(batchPo));
                    responseData.setCode(SysResponseEnum.FAILED.getCode());
                    // A non-success code sets FAILED and marks every code of the slice as failed
                    // with the connector's message.
                    sendCouponBatchOfflineFail(failCouponCodeList, batchPo, batchCouponBindSyncResult.getMessage());
                }
                try {
                    couponEntityService.updateCouponStatusBatch(requestVo, batchCouponBindSyncResult.getTData());
                } catch (RuntimeException e) {
                    logger.error("处理线下结果异常", e);
                    logger.error(e.getMessage());
                }

            } catch (Exception e) {
                logger.error("异常:", e);
                result.setCode(SysResponseEnum.FAILED.getCode());
                responseData.setCode(SysResponseEnum.FAILED.getCode());
                responseData.setMessage("connectorServiceFeign 同步到线下异常 " + e);
                logger.info("enter connectorServiceFeign 同步到线下异常 " + e);
                sendCouponBatchOfflineFail(failCouponCodeList, batchPo, responseData.getMessage());
            }

            // The bind path returns only the code and message and never the status data, even on
            // success.
            return new ResponseData<CouponStatusUpdateBatchRequestVO>(responseData.getCode(), responseData.getMessage(), null);

        }

        if (SystemConstants.USE_CHANNEL_EMP.equals(definitionPo.getUseChannel())) {
            logger.info("进入员工券");
            Result<CouponStatusUpdateBatchRequestVO> result = new Result<>();
            try {
                logger.info("connectorServiceFeign.batchEmpCouponSync:request:" + JSONObject.toJSONString(batchVO));
                logger.info("开始调用connectorServiceFeign服务-batchEmpCouponSync param : {}", JSONObject.toJSONString(batchVO));
                // Employee-channel coupons use the employee batch endpoint with the same batch
                // object.
                result = connectorServiceFeign.batchEmpCouponSync(batchVO);
                logger.info("connectorServiceFeign.batchEmpCouponSync:response:" + JSONObject.toJSONString(result));
            } catch (RuntimeException e) {
                // A runtime exception from the call is turned into code -1 with no message or
                // data, so the failure branch below marks the slice. No status update follows,
                // since the data is null.
                result.setCode(-1);
                logger.error("connectorServiceFeign.batchEmpCouponSync:RuntimeException:{}", e);
            }

            if (SysResponseEnum.SUCCESS.getCode() != result.getCode() && batchVO.getIsReissue().equals(SystemConstants.COUPON_SEND_AGAIN_NO)) {
                logger.info("enter failCouponCodeList:{},batchPO:{}", JSONObject.toJSONString(failCouponCodeList), JSONObject.toJSONString(batchPo));
                responseData.setCode(SysResponseEnum.FAILED.getCode());
                sendCouponBatchOfflineFail(failCouponCodeList, batchPo, result.getMessage());
            }
            try {
                if (result.getTData() != null) {
                    couponEntityService.updateCouponStatusBatch(requestVo, result.getTData());
                }
            } catch (RuntimeException e) {
                logger.error("处理线下结果异常", e);
                logger.error(e.getMessage());
            }
            // The response code is FAILED after a failure and otherwise the default of a new
            // ResponseData. The message and the status data come from the connector's result.
            return new ResponseData(responseData.getCode(), result.getMessage(), result.getTData());
        } else {
            Result<CouponStatusUpdateBatchRequestVO> result = new Result<>();
            try {
                logger.info("开始调用connectorServiceFeign服务-batchcouponsync param : {}", JSONObject.toJSONString(batchVO));
                // Every non-bind, non-employee coupon goes through the general batch endpoint;
                // errors are handled exactly as on the employee path.
                result = connectorServiceFeign.batchcouponsync(batchVO);
                logger.info("connectorServiceFeign.batchcouponsync:" + JSON.toJSONString(batchVO) + "--" + JSON.toJSONString(result));
            } catch (RuntimeException e) {
                result.setCode(-1);
                logger.error("connectorServiceFeign.batchcouponsync:RuntimeException:{}", e);
            }
            if (SysResponseEnum.SUCCESS.getCode() != result.getCode() && batchVO.getIsReissue().equals(SystemConstants.COUPON_SEND_AGAIN_NO)) {
                logger.info("enter failCouponCodeList:{},batchPO:{}", JSONObject.toJSONString(failCouponCodeList), JSONObject.toJSONString(batchPo));
                responseData.setCode(SysResponseEnum.FAILED.getCode());
                sendCouponBatchOfflineFail(failCouponCodeList, batchPo, result.getMessage());
            }
            try {
                if (result.getTData() != null) {
                    couponEntityService.updateCouponStatusBatch(requestVo, result.getTData());
                }
            } catch (RuntimeException e) {
                logger.error("处理线下结果异常", e);
                logger.error(e.getMessage());
            }
            return new ResponseData(responseData.getCode(), result.getMessage(), result.getTData());
        }
    }

    /**
     * Called by the batch sync with the full code list of a slice. It first sets each entity's
     * status to sync-failed with the failure detail, then writes one fail-log row per code so the
     * codes can be reissued later.
     */
    public void sendCouponBatchOfflineFail(List<String> failCouponCodeList, CouponBatchSendRecordPO batchPO, String failDetail) {

        couponEntityPOMapper.updateCouponStatusBatch(failCouponCodeList, SystemConstants.COUPON_STATUS_SYNC_FAIL, failDetail);
        // One row per code, built from its coupon, comes back. Each is stamped with this batch
        // code, unsent status, fail reason 1 and zero fail times, and inserted through
        // insertBatch.
        List<CouponSendFailLogPO> failPOList = couponSendFailLogPOMapper.selectByCouponCodeList(failCouponCodeList);
        for (int i = 0; i < failPOList.size(); i++) {
            failPOList.get(i).setBatchSendCode(batchPO.getBatchSendCode());
            failPOList.get(i).setSendStatus(SystemConstants.COUPON_SEND_NO);
            failPOList.get(i).setValid(SystemConstants.TABLE_VALID_EFFECTIVE);
            failPOList.get(i).setCreateDate(TimeUtils.getNowTime());
            failPOList.get(i).setFailReason("1");
            // Only codes produced by getCouponCodeFalseCode carry FALSE_CODE_PREFIX, so reason "3"
            // is kept for slices that ran out of prepared codes. Every other row keeps reason "1".
            if (failPOList.get(i).getCouponCode().startsWith(BusinessCodeUtil.FALSE_CODE_PREFIX)) {
                failPOList.get(i).setFailReason("3"); // 3 没有券号
            }
            failPOList.get(i).setFailTimes(0);
        }
        couponSendFailLogPOMapper.insertBatch(failPOList);
    }


    /**
     * Producer for manual batch sends to members chosen by a search. It counts the matching
     * members, records the total once, then pages through them in ascending mbrMemberId order from
     * the given id, sending each page as one MQ message and saving the last id as the resume
     * point. It returns only after an empty page.
     */
    @Override
    public ResponseData<String> sendCouponBatchOfflineNow(CouponDefinitionPOWithBLOBs definitionPo,
                                                          SendCouponBatchRequestVO requestVo,
                                                          CouponBatchSendRecordPO batchPo, long mbrMemberId) {
        ResponseData<String> responseData = new ResponseData<>();
        //根据BusinessId查询手动下发主表记录
        CouponManualPO manualPO = couponManualService.getCouponManualPoById(requestVo.getBusinessId());
        //查询ES会员信息
        MembersInfoSearchVo searchVo = JSONObject.toJavaObject(JSONObject.parseObject(manualPO.getMemberCondition()), MembersInfoSearchVo.class);
        searchVo.setPageNumber(SystemConstants.SEARCH_MEMBERS_PAGE_NUMBER);
        searchVo.setPageSize(SystemConstants.SEARCH_MEMBERS_PAGE_SIZE_TEM);
        searchVo.setSysCompanyId(requestVo.getSysCompanyId());
        logger.info("sendCouponBatchOfflineNow advancedSearch ent：" + JSONObject.toJSONString(searchVo));
        ResponseData<PageInfo<MembersInfoSearchPojo>> esFirstResult = membersAdvancedSearchApiService.advancedSearch(searchVo);
        logger.info("sendCouponBatchOfflineNow advancedSearch out：" + JSONObject.toJSONString(esFirstResult));
        // The first search is used only for the total count. If it fails, the whole batch's
        // sendNum is recorded as failed and nothing is sent.
        if (esFirstResult.getCode() == SysResponseEnum.FAILED.getCode()) {
            updateSendCouponBatchException(batchPo, batchPo.getSendNum(), definitionPo);
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.FAILED.getMessage());
            return responseData;
        }
        //更新人数发放总数主表
        int totalNumber = Integer.parseInt(esFirstResult.getData().getTotal() + "");

        //发放总人数只在首次时更新
        String key = "coupon:mqConsumer:offLine:sum:" + definitionPo.getCouponDefinitionId() + "::"
                + requestVo.getBatchSendCodeDetail();
        // The key claims the right to write the send total once per definition and detail code for
        // 60*60*24*7 = 604800. A redelivered or resumed run skips the update and keeps the total.
        if (redisLock.setNx(key, 60L * 60 * 24 * 7)) {
            CouponBatchSendRecordPO batchSendRequest = new CouponBatchSendRecordPO();
            batchSendRequest.setSendNum(totalNumber);
            batchSendRequest.setCouponBatchSendRecordId(batchPo.getCouponBatchSendRecordId());
            couponBatchSendRecordPOMapper.updateSendNum(totalNumber, batchPo.getCouponBatchSendRecordId());
        }

        requestVo.setTotalNumber(totalNumber);
        requestVo.setCouponManualId(manualPO.getCouponManualId());
        // Ascending order by mbrMemberId is what makes the lower-bound cursor below move forward
        // through the members.
        List<Order> orderList = new ArrayList<>();
        Order order = new Order();
        order.setDirection(DirectionEnum.ASC);
        order.setProperty("mbrMemberId");
        orderList.add(order);
        searchVo.setOrders(orderList);
        //循环下发
        while (true) {
            //mq异步循环下发
            List<SearchRangRequest> searchRangRequestList = new ArrayList<SearchRangRequest>();
            SearchRangRequest searchRangRequest = new SearchRangRequest();
            searchRangRequest.setMin(String.valueOf(mbrMemberId));
            searchRangRequestList.add(searchRangRequest);
            searchVo.setMbrMemberIdRanges(searchRangRequestList);
            ResponseData<PageInfo<MemberInfoSimpleVO>> esResult = membersAdvancedSearchApiService.advancedSimpleSearch(searchVo);
            // A failed page search throws an unchecked exception. Pages already sent stay sent,
            // and the saved progress id allows a later resume.
            if (SysResponseEnum.SUCCESS.getCode() != esResult.getCode()) {
                throw new RuntimeException();
            }

            List<MemberInfoSimpleVO> dataList = esResult.getData().getList();
            if (CollectionUtils.isEmpty(dataList)) {
                return responseData;
            }

            requestVo.setMemberListManual(dataList);
            SendResult sendResult = null;

            // The page is placed on requestVo as its member list, and the total travels with the
            // message so consumers can report progress against it.
            sendResult = mqSendCouponService.sendCoupon(definitionPo, requestVo, batchPo, totalNumber);
            logger.info("Send MQ is ok sendCouponBatchOfflineNow sendMQMessageId:!" + sendResult.getMsgId());
            // The batch record's biz code is parsed as the manual task id. The page's last
            // mbrMemberId and its size are recorded before the cursor moves on.
            couponManualService.updateMqMbrMemberId(Long.parseLong(batchPo.getBizCode()), esResult.getData().getList().get(esResult.getData().getList().size() - 1).getMbrMemberId(), 1);
            couponManualPOMapper.updateMemberCount(dataList.size(), Long.parseLong(batchPo.getBizCode()));
            mbrMemberId = dataList.get(dataList.size() - 1).getMbrMemberId();

        }

    }


    /**
     * Records count failures on the batch record. For batch sends it also writes the count on the
     * manual record, counting it as offline-sync failures only when the definition's channel is
     * offline or any, and sets the task to part-fail. For example, a count of 5 on an online-only
     * definition writes 5 failures and 0 sync failures.
     */
    @Override
    public void updateSendCouponBatchException(CouponBatchSendRecordPO batchPo, Integer count,
                                               CouponDefinitionPO definitionPo) {
        couponBatchSendRecordPOMapper.updateFailNum(count, batchPo.getCouponBatchSendRecordId());
        if (SendTypeEnum.SEND_COUPON_BATCH.getCode().equals(batchPo.getBizType())) {
            //统计同步线下失败数量

            int syncFailCount = 0;
            if (definitionPo.getUseChannel().equals(SystemConstants.USE_CHANNEL_OFFLINE)
                    || definitionPo.getUseChannel().equals(SystemConstants.USE_CHANNEL_ANY)) {
                syncFailCount = count;
            }
            //发券失败，批量更新线下同步失败笔数
            couponManualPOMapper.updateCouponManualFailCount(count, syncFailCount, Long.parseLong(batchPo.getBizCode()));
            //修改MQ任务状态
            couponManualService.updateTaskStatus(Long.parseLong(batchPo.getBizCode())
                    , CouponManualTaskStatusEnum.TASK_STATUS_PART_FAIL.getCode().byteValue());
        }

    }

    /**
     * Producer for pre-issued or staff coupons, sending one MQ message per coupon. Without a
     * member condition it sends requestVo's total count of pre-coupons. With one, it reads staff
     * ids from the condition and sends singleEmpBindNum rounds over all ids. A failed send counts
     * one failure and the loop continues.
     */
    @Override
    public void sendPreCouponOrEmpCouponMq(CouponDefinitionPOWithBLOBs definitionPo,
                                           SendCouponBatchRequestVO requestVo,
                                           CouponBatchSendRecordPO batchPo) throws Exception {

        //根据BusinessId查询手动下发主表记录
        CouponManualPO manualPO = couponManualPOMapper.selectByPrimaryKey(requestVo.getBusinessId());
        String memberCondition = manualPO.getMemberCondition();
        List<String> ids = null;
        // The total number must be set on the request, since it is unboxed to int here.
        int count = requestVo.getTotalNumber();
        if (StringUtils.isNotBlank(memberCondition)) {
            ids = couponManualService.downloadEmpIdsExcel(memberCondition);
        }
        requestVo.setCouponManualId(manualPO.getCouponManualId());
        SendResult sendResult = null;
        if (ids == null) {
            //循环发放
            for (int i = 0; i < count; i++) {
                //让他停止
                if ((i & 1) == 1 && isObsolete(manualPO.getCouponManualId())) {
                    logger.info("CouponManualServiceImpl sendPreCouponMq stop by id : {}", manualPO.getCouponManualId());
                    couponEntityPOMapper.obsoletePreCoupon(manualPO.getCouponManualId());
                    removeObsolete(manualPO.getCouponManualId());
                    return;
                }
                try {
                    sendResult = mqSendCouponService.sendSinglePreCoupon(definitionPo, requestVo, batchPo, count);
                    logger.info("Send MQ is ok sendPreCouponMq sendMQMessageId : {}!", sendResult.getMsgId());
                } catch (Exception e) {
                    logger.error("CouponManualServiceImpl sendPreCouponMq");
                    logger.error(e.getMessage(), e);
                    updateSendCouponBatchException(batchPo, 1, definitionPo);
                }
            }
            return;
        }
        // A missing per-staff bind count means one coupon per staff id.
        Integer singleEmpBindNum = manualPO.getSingleEmpBindNum();
        if (singleEmpBindNum == null) {
            singleEmpBindNum = 1;
        }
        // Example: ids [a,b,c] with singleEmpBindNum 2 send a,b,c,a,b,c, and each message carries
        // the total 3*2 = 6. The stop check uses the inner index, so it restarts with each round.
        for (int k = 1; k <= singleEmpBindNum; k++) {
            for (int i = 0; i < ids.size(); i++) {
                //让他停止
                if ((i & 1) == 1 && isObsolete(manualPO.getCouponManualId())) {
                    logger.info("CouponManualServiceImpl sendEmpCouponMq stop by id : {}", manualPO.getCouponManualId());
                    couponEntityPOMapper.obsoletePreCoupon(manualPO.getCouponManualId());
                    removeObsolete(manualPO.getCouponManualId());
                    return;
                }
                try {
                    // The staff code is written onto the shared request just before each send, so
                    // every message carries its own staff id.
                    requestVo.setStaffCode(ids.get(i));
                    sendResult = mqSendCouponService.sendSinglePreCoupon(definitionPo, requestVo, batchPo, ids.size() * singleEmpBindNum);
                    logger.info("Send MQ is ok sendEmpCouponMq sendMQMessageId : {}!", sendResult.getMsgId());
                } catch (Exception e) {
                    logger.error("CouponManualServiceImpl sendEmpCouponMq");
                    logger.error(e.getMessage(), e);
                    updateSendCouponBatchException(batchPo, 1, definitionPo);
                }
            }
        }

    }

    /**
     * Any non-blank value under the task's key means a stop was requested; the value itself is not
     * read further.
     */
    @Override
    public boolean isObsolete(Long couponManualId) {
        String value = stringRedisTemplate.opsForValue().get(CouponConstants.OBSOLETE_SEND_COUPON_TASK_TITLE + couponManualId);
        return StringUtils.isNotBlank(value);
    }

    /**
     * Deletes the stop flag so the same task id is not treated as stopped again.
     */
    @Override
    public void removeObsolete(Long couponManualId) {
        stringRedisTemplate.delete(CouponConstants.OBSOLETE_SEND_COUPON_TASK_TITLE + couponManualId);
    }

    /**
     * Creates and inserts a single entity without a member list, for the pre-issued, Alipay
     * voucher and staff flows. Code selection and validity windows follow the same rules as
     * saveEntityList. It inserts through insertBatch with a one-element list, makes no third-party
     * notification and returns the inserted entity.
     */
    @Override
    public CouponEntityPO savePreCouponEmpEntitySingle(CouponDefinitionPOWithBLOBs definitionPo,
                                                       SendCouponBatchRequestVO requestVo,
                                                       Long couponBatchSendRecordId, Byte couponStatusUnused) {
        logger.info("enter SendCouponMqServiceImpl savePreCouponEmpEntitySingle method");
        List<CouponEntityPO> entityPOList = new ArrayList<>();
        String couponCode = BusinessCodeUtil.getCouponCodeForSysCompany(definitionPo.getSysCompanyId(),
                definitionPo.getErpCouponDefinitionCode());
        CouponEntityPO entityPO = new CouponEntityPO();
        if (definitionPo.getCouponDefinitionType().equals((byte) 2)) {
            ResponseData<CouponCodeWithPwd> couponCodeWithPwdResponseData = couponManualService
                    .getCouponCodeWithPwd(definitionPo.getCouponDefinitionId(), definitionPo.getSysBrandId());
            if (couponCodeWithPwdResponseData.getCode() == 0) {
                couponCode = couponCodeWithPwdResponseData.getData().getCouponCode();
                entityPO.setUsePassword(couponCodeWithPwdResponseData.getData().getUsePwd());
            } else {
                logger.info("enter SendCouponServiceImpl saveEntityList method 没有券号了,默认给个假的券号");

                couponCode = BusinessCodeUtil.getCouponCodeFalseCode();
            }
        }
        entityPO.setCouponCode(couponCode);
        entityPO.setSysCompanyId(definitionPo.getSysCompanyId());
        entityPO.setSysBrandId(definitionPo.getSysBrandId());
        entityPO.setBrandCode(definitionPo.getBrandCode());
        entityPO.setCouponDefinitionId(definitionPo.getCouponDefinitionId() + "");
        entityPO.setCouponBatchSendRecordId(couponBatchSendRecordId);
        entityPO.setSendBusinessId(requestVo.getBusinessId());
        // With no staff code, an Alipay voucher business type gets the voucher send type and the
        // default voucher member code. Any other business type becomes a pre-coupon held by member
        // code "1".
        if (StringUtils.isBlank(requestVo.getStaffCode())) {
            if (SendTypeEnum.SEND_ALIPAY_VOUCHER.getCode().equals(requestVo.getBusinessType())) {
                entityPO.setSendType(SendTypeEnum.SEND_ALIPAY_VOUCHER.getCode());
                entityPO.setMemberCode(CouponConstants.ALIPAY_VOUCHER_DEFAULT_MEMBER_CODE);
                // Voucher coupons point their send business id at the marketing activity instead
                // of the request's business id set above.
                entityPO.setSendBusinessId(requestVo.getMktActivityId());
            } else {
                entityPO.setSendType(SendTypeEnum.SEND_COUPON_PRE.getCode());
                entityPO.setMemberCode("1");
            }

        } else {
            // A staff code makes the coupon a staff coupon owned by that staff code.
            entityPO.setMemberCode(requestVo.getStaffCode());
            entityPO.setSendType(SendTypeEnum.SEND_COUPON_STAFF.getCode());
        }
        entityPO.setCouponName(definitionPo.getCouponName());
        entityPO.setMoney(definitionPo.getMoney());
        entityPO.setDiscount(definitionPo.getDiscount());
        entityPO.setImg(definitionPo.getImg());
        entityPO.setInfo(definitionPo.getInfo());
        entityPO.setBindStatus(SystemConstants.COUPON_BIND_STATUS_UNBIND); //绑定状态
        //计算有效时间
        Calendar calendar = Calendar.getInstance();
        // Same window rules as in saveEntityList: valid-day ends at 23:59:59 validDay days ahead,
        // delay starts at midnight delayDay days ahead, and fixed keeps the start and moves the
        // end to the close of its day.
        if (definitionPo.getValidType().equals(SystemConstants.VALID_TYPE__SOMEDAY)) {
            calendar.add(Calendar.DATE, definitionPo.getValidDay());
            //将时间设置成当天的23:59:59
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.MILLISECOND, 59);
            entityPO.setValidDateStart(TimeUtils.getNowTime());
            entityPO.setValidDateEnd(calendar.getTime());
        } else if (SystemConstants.VALID_TYPE_DELAY.equals(definitionPo.getValidType())) {

            ZoneId zoneId = ZoneId.systemDefault();

            LocalDate startDate = LocalDate.now().plusDays(definitionPo.getDelayDay());
            LocalDateTime validDateStart = startDate.atTime(0, 0, 0);
            ZonedDateTime startTime = validDateStart.atZone(zoneId);
            LocalDate endDate = startDate.plusDays(definitionPo.getDelayValidDay() - 1L);
            LocalDateTime validEndDate = endDate.atTime(23, 59, 59);
            ZonedDateTime endTime = validEndDate.atZone(zoneId);

            entityPO.setValidDateStart(Date.from(startTime.toInstant()));
            entityPO.setValidDateEnd(Date.from(endTime.toInstant()));
        } else {
            entityPO.setValidDateStart(definitionPo.getValidDateStart());
            //将时间设置成当天的23:59:59
            calendar.setTime(definitionPo.getValidDateEnd());
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.MILLISECOND, 59);
            entityPO.setValidDateEnd(calendar.getTime());
        }
        entityPO.setIsLock(SystemConstants.COUPON_STATUS_CHANGE_IS_UNLOCK);
        entityPO.setIsUse(SystemConstants.COUPON_USE_UNUSED);
        // The status is the caller's couponStatusUnused and the use flag is always unused, so the
        // coupon is created unused whatever flow calls this.
        entityPO.setCouponStatus(couponStatusUnused);
        entityPO.setInfo(definitionPo.getInfo());
        entityPO.setValid(SystemConstants.TABLE_VALID_EFFECTIVE);
        entityPO.setPreferentialType(definitionPo.getPreferentialType());
        entityPO.setCreateDate(TimeUtils.getNowTime());
        entityPO.setModifiedDate(TimeUtils.getNowTime());
        entityPO.setCreateUserId(requestVo.getCreateUserId());
        entityPO.setCreateUserName(requestVo.getCreateUserName());
        entityPO.setBusinessName(requestVo.getBusinessName());
        entityPO.setCouponBatchSendRecordId(definitionPo.getBatchSendCodeDetail());
        //转赠信息
        entityPO.setTransferSend(definitionPo.getTransferSend());
        entityPO.setTransferCouponDefinitionId(definitionPo.getTransferCouponDefinitionId());
        entityPO.setTransferInfo(definitionPo.getTransferInfo());
        entityPOList.add(entityPO);
        couponEntityPOMapper.insertBatch(entityPOList);
        return entityPO;
    }
}
