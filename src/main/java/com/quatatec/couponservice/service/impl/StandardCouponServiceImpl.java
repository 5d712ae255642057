/*
 * Marks a single coupon entity as used through two entry points, then notifies the member. The
 * synchronous entry takes a brand code and coupon code and returns a ResponseData. The
 * asynchronous entry takes a coupon entity id and a kdtId, which is mapped to brand, company and
 * store, and signals failure by throwing BizException. Both require exactly one matching row that
 * is neither used nor overdue. Both write the use with an update conditioned on the status just
 * read, then read the row again and pass it to sendMessage. Only the synchronous entry also
 * forwards the use to thirdBusinessService, youzanCouponServiceRpc and mjMemberServiceNewRpc.
 */
package com.quatatec.couponservice.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.baisonBase.facade.models.mj.MjCouponUseRequestVo;
import com.quatatec.baisonBase.facade.rpc.MjMemberServiceNewRpc;
import com.quatatec.centerstageservice.models.po.SysBrandPo;
import com.quatatec.centerstageservice.models.po.SysStorePo;
import com.quatatec.centerstageservice.models.po.SysYzBrandStoreMapping;
import com.quatatec.centerstageservice.rpc.BrandServiceRpc;
import com.quatatec.centerstageservice.rpc.StoreServiceRpc;
import com.quatatec.centerstageservice.rpc.SysYzBrandStoreMappingServiceRpc;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponfacade.models.po.CouponEntityPOExample;
import com.quatatec.couponfacade.models.vo.VoucherVerificationVo;
import com.quatatec.couponfacade.models.vo.standard.StandardCouponUseRequestVo;
import com.quatatec.couponservice.common.config.Mj2Config;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.common.datavo.CouponUseRequestVo;
import com.quatatec.couponservice.common.datavo.YouzanCouponBO;
import com.quatatec.couponservice.common.utils.StandardMessageUtil;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.mappers.CouponEntityPOMapper;
import com.quatatec.couponservice.service.CouponEntityService;
import com.quatatec.couponservice.service.StandardCouponService;
import com.quatatec.couponservice.service.ThirdBusinessService;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.members.facade.service.api.WxChannelInfoApiService;
import com.quatatec.members.facade.vo.WxChannelAndMemberVo;
import com.quatatec.members.facade.vo.WxChannelInfoVo;
import com.quatatec.messagefacade.interfaces.WechatCouponServiceFeign;
import com.quatatec.messagefacade.models.vo.CouponMessageVO;
import com.quatatec.thirddock.service.rpc.YouzanCouponServiceRpc;
import com.quatatec.thirdrouting.bo.AsynBO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.utils.exception.BizException;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.wechatfacade.interfaces.WxPublicServiceFeign;
import com.quatatec.wechatfacade.models.po.WxPublicPO;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
public class StandardCouponServiceImpl implements StandardCouponService {
    private static final Logger log = LoggerFactory.getLogger(StandardCouponServiceImpl.class);

    /**
     * Holds the coupon rows: both entry points select the coupon through it, write the use with a
     * conditional selective update, and read the row again for the message.
     */
    @Autowired
    private CouponEntityPOMapper couponEntityPoMapper;
    @Autowired
    private BrandServiceRpc brandServiceRpc;
    @Autowired
    private WxPublicServiceFeign wxPublicServiceFeign;
    @Autowired
    private WxChannelInfoApiService wxChannelInfoApiService;
    @Autowired
    private StandardMessageUtil standardMessageUtil;

    @Autowired
    private WechatCouponServiceFeign wechatCouponServiceFeign;

    @Autowired
    private StoreServiceRpc storeServiceRpc;

    @Autowired
    private SysYzBrandStoreMappingServiceRpc sysYzBrandStoreMappingServiceRpc;

    @Autowired
    private ThirdBusinessService thirdBusinessService;

    @Autowired
    private CouponDefinitionPOMapper couponDefinitionPOMapper;

    /**
     * Sends the subscription message inside sendMessage; the template message and
     * wechatCouponServiceFeign come after it.
     */
    @Autowired
    private CouponMessageComponentServiceImpl couponMessageComponentService;

    @Autowired
    private Mj2Config mj2Config;

    @Autowired
    private MemberInfoApiService memberInfoApiService;

    @Autowired
    private MjMemberServiceNewRpc mjMemberServiceNewRpc;

    @Autowired
    private CouponEntityService couponEntityService;

    @Autowired
    private YouzanCouponServiceRpc youzanCouponServiceRpc;

    /**
     * Rejections come back as FAILED with a message and are not thrown. SUCCESS, with the coupon
     * code as data, is set only after the conditional update changes a row. The third-party,
     * youzan and member-system syncs run after that update, so their outcome does not undo the
     * use.
     */
    @Override
    public ResponseData<String> couponUse(StandardCouponUseRequestVo standardCouponUseRequestVo) {
        ResponseData<String> responseData = new ResponseData<>();
        String brandCode = standardCouponUseRequestVo.getBrandCode();
        String couponCode = standardCouponUseRequestVo.getCouponCode();
        if(StringUtils.isEmpty(brandCode)){
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage("brandCode不能为空");
            return responseData;
        }
        if(StringUtils.isEmpty(couponCode)){
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage("couponCode不能为空");
            return responseData;
        }

        // If the brand lookup fails, only a warning is logged and sysBrandId stays null when it is
        // passed to the query below.
        Long sysBrandId = null;
        SysBrandPo sysBrandPo = new SysBrandPo();
        sysBrandPo.setSysCompanyId(standardCouponUseRequestVo.getSysCompanyId());
        sysBrandPo.setBrandCode(brandCode);
        ResponseData<Long> brandPoResponseData = brandServiceRpc.getBrandIdByCode(sysBrandPo);
        if(brandPoResponseData!=null && brandPoResponseData.getCode()== SysResponseEnum.SUCCESS.getCode()){
            sysBrandId = brandPoResponseData.getData();
        }else{
            log.warn("调用brandServiceRpc.getBrandIdByCode失败");
        }
        // Company, brand id and coupon code select the coupon; the update below goes by its id and
        // the status just checked.
        CouponEntityPOExample example = new CouponEntityPOExample();
        example.createCriteria()
                .andSysCompanyIdEqualTo(standardCouponUseRequestVo.getSysCompanyId())
                .andSysBrandIdEqualTo(sysBrandId)
                .andCouponCodeEqualTo(couponCode);
        List<CouponEntityPO> list = couponEntityPoMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(list)) {
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage("券号:" + couponCode + ",在线上不存在，核销失败");
            return responseData;
        }
        // A coupon code that matches several rows is ambiguous, so the use is refused rather than
        // applied to one of them.
        if (list.size() > 1) {
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage("券号:" + couponCode + ",在线上存在多张，核销失败");
            return responseData;
        }
        CouponEntityPO entityPo = list.get(0);

        // Used and overdue coupons are rejected before anything is written. Any other status goes
        // on to the update.
        if (entityPo.getCouponStatus().equals(SystemConstants.COUPON_STATUS_USED)) {
            log.info("Coupon is used" + JSONObject.toJSONString(entityPo));
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage("券号:" + couponCode + ",已被核销,核销失败");
            return responseData;
        } else if (entityPo.getCouponStatus().equals(SystemConstants.COUPON_STATUS_OVERDUE)) {
            log.info("Coupon is expired" + JSONObject.toJSONString(entityPo));
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage("券号:" + couponCode + ",已过期");
            return responseData;
        }
        // The record holds only the fields to change. A selective update writes just its non-null
        // properties, so a store that is not found leaves the row's existing useStoreId as it was.
        CouponEntityPO record = new CouponEntityPO();
        if(StringUtils.isNotBlank(standardCouponUseRequestVo.getStoreCode())){
            ResponseData<SysStorePo> storeCodeResult = storeServiceRpc.getStoreInfoByCodeAndSysCompanyId(standardCouponUseRequestVo.getStoreCode(), standardCouponUseRequestVo.getSysCompanyId());
            if(storeCodeResult.getData()!=null){
                record.setUseStoreId(storeCodeResult.getData().getStoreId());
            }
        }
        record.setCouponStatus(SystemConstants.COUPON_STATUS_USED);
        record.setIsUse(SystemConstants.COUPON_DEFINITION_STATUS_USE);
        // The amount goes through double into BigDecimal, so an order amount of 12.5 is stored as
        // 12.5.
        if(standardCouponUseRequestVo.getOrderAmount()!=null){
            record.setUseBusinessAmount(BigDecimal.valueOf(standardCouponUseRequestVo.getOrderAmount().doubleValue()));
        }
        record.setUseBusinessCode(standardCouponUseRequestVo.getOrderNo());
        record.setModifiedDate(new Date());
        // Only the in-memory entity gets the new time, so that the JSON sent to
        // thirdBusinessService carries it. Its status there is still the one read before the
        // update.
        entityPo.setModifiedDate(new Date());

        // A given use time is parsed by hutool's DateUtil.parse. If the use time is missing or
        // blank, the current time is used.
        if(StringUtils.isNotBlank(standardCouponUseRequestVo.getUseTime())){
            record.setUseTime(DateUtil.parse(standardCouponUseRequestVo.getUseTime()));
        }else {
            record.setUseTime(new Date());
        }

        // The update requires the status just checked, so of two uses at once only one changes the
        // row; the other fails here as already used.
        CouponEntityPOExample useExample = new CouponEntityPOExample();
        useExample.createCriteria().andCouponEntityIdEqualTo(entityPo.getCouponEntityId()).andCouponStatusEqualTo(entityPo.getCouponStatus());
        int result = couponEntityPoMapper.updateByExampleSelective(record, useExample);
        if (result == 0) {
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage("券号:" + couponCode + ",已被核销,核销失败");
            return responseData;
        }

        // 异步到三方
        try {
            // Failures of the third-party hand-off are only logged. The coupon stays used and the
            // caller still gets success.
            AsynBO asynBO = new AsynBO(standardCouponUseRequestVo.getSysCompanyId(), sysBrandId, "couponUsed", JSON.toJSONString(entityPo));
            thirdBusinessService.asyn(asynBO);
        } catch (Exception e) {
            log.error("核销 thirdBusinessService.asyn e {}" , e);
        }

        //核销有赞实例
        CouponDefinitionPOWithBLOBs couponDefinitionPOWithBLOBs = couponDefinitionPOMapper.selectByPrimaryKey(Long.valueOf(entityPo.getCouponDefinitionId()));
        // A null result from isSyncYouzan skips the youzan call. An exception from that call is
        // logged and does not reach the caller.
        YouzanCouponBO youzanCouponBO = couponEntityService.isSyncYouzan(entityPo.getSysBrandId(), entityPo, couponDefinitionPOWithBLOBs);
        if (youzanCouponBO != null) {
            try {
                log.info("youzanCouponServiceRpc.couponUse入参：{}", couponCode);
                Boolean youzanResult = youzanCouponServiceRpc.couponUse(entityPo.getSysBrandId(), couponCode).getData();
                log.info("youzanCouponServiceRpc.couponUse:" + youzanResult);
            } catch (Exception e) {
                log.error("同步有赞券实例报错 e {}" , e);
            }
        }
        //同步核销至外部会员系统
        if (mj2Config.isSyncMj(entityPo.getSysCompanyId(), couponDefinitionPOWithBLOBs.getUseChannel())) {
            MemberInfoModel memberInfoModelParam = new MemberInfoModel();
            memberInfoModelParam.setMemberCode(entityPo.getMemberCode());
            MemberInfoModel member = memberInfoApiService.getMemberModel(memberInfoModelParam).getData();
            // Without member data there is no card to sync the use to; the use itself stands.
            if (member != null) {
                String cardNo = member.getCardNo();
                String name = member.getName();
                // The record that was just written is reused as the payload, with coupon code and
                // staff code added. MjCouponUseRequestVo therefore carries the same store, amount,
                // order and use time that were stored.
                record.setCouponCode(entityPo.getCouponCode());
                record.setStaffCode(member.getServiceGuideCode());
                MjCouponUseRequestVo mjCouponUseRequestVo = new MjCouponUseRequestVo(cardNo, name, record);
                log.info("示例客户同步发券:{}" + JSON.toJSONString(mjCouponUseRequestVo));
                boolean syncResult = mjMemberServiceNewRpc.couponUse(mjCouponUseRequestVo).getTData();
                log.info("示例客户同步发券:" + syncResult);
            }
        }

        // A row changed (an unchanged one returned above); the result of sendMessage below is not
        // used.
        if (result > 0) {
            responseData.setCode(SysResponseEnum.SUCCESS.getCode());
            responseData.setMessage("核销成功");
            responseData.setData(couponCode);
        }
        // The entity is read again so that the message carries the use just written.
        sendMessage(couponEntityPoMapper.selectByExample(example).get(0),record.getUseTime());
        return responseData;
    }

    /**
     * Builds a CouponMessageVO from the stored coupon and the member's channel data, then sends it
     * three ways: subscription, template and wechatCouponServiceFeign. It returns FAILED without
     * sending anything when there is no channel info or no phone. Otherwise it returns the
     * response of wechatCouponServiceFeign.couponUse. The responses of the first two sends are
     * only logged.
     */
    public ResponseData<String> sendMessage(CouponEntityPO couponEntityPo,Date useTime){
        ResponseData<String> responseData = new ResponseData<>();
        WxChannelInfoVo channelVO = new WxChannelInfoVo();
        channelVO.setMemberCode(couponEntityPo.getMemberCode());
        channelVO.setBrandId(couponEntityPo.getSysBrandId());
        channelVO.setMiniProgram(1);
        // The channel is looked up by the coupon's member code and brand. The member model that
        // comes with it is optional and only fills store and area fields.
        ResponseData<WxChannelAndMemberVo> channelResult =
                wxChannelInfoApiService.getWxChannelInfoAndMemberInfo(channelVO);

        WxChannelInfoVo channelInfoVo = null;
        MemberInfoModel memberInfoModel = null;
        if (channelResult.getData() != null) {
            channelInfoVo = channelResult.getData().getWxChannelInfoVo();
            memberInfoModel = channelResult.getData().getMemberInfoModel();
        }

        // Channel info is required, because the name, phone and nick name all come from it.
        if(null == channelInfoVo){
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage(SysResponseEnum.WECHAT_CHANNEL_NOT_EXISTS.getMessage());
            return responseData;
        }
        CouponMessageVO messageVO = new CouponMessageVO();
        messageVO.setMemberCode(couponEntityPo.getMemberCode());
        messageVO.setCouponCode(couponEntityPo.getCouponCode());
        messageVO.setCouponName(couponEntityPo.getCouponName());
        // Concatenating with an empty string turns the value into text, and turns a null into the
        // text null.
        messageVO.setPreferentialType(couponEntityPo.getPreferentialType()+"");
        // The denomination defaults to the money amount. A discount-type coupon replaces it with
        // the discount, and any other type keeps the money.
        messageVO.setDenomination(couponEntityPo.getMoney()+"");
        if(couponEntityPo.getPreferentialType().equals(SystemConstants.PREFERENTIAL_TYPE_MONEY)){
            messageVO.setDenomination(couponEntityPo.getMoney()+"");
        }else if(couponEntityPo.getPreferentialType().equals(SystemConstants.PREFERENTIAL_TYPE_DISCOUNT)){
            messageVO.setDenomination(couponEntityPo.getDiscount()+"");
        }
        // The use time and order number come from the entity as re-read after the update, so they
        // are the values just written.
        messageVO.setUseTime(couponEntityPo.getUseTime());
        messageVO.setValidDateStart(couponEntityPo.getValidDateStart());
        messageVO.setValidDateEnd(couponEntityPo.getValidDateEnd());
        messageVO.setMemberName(channelInfoVo.getName());
        messageVO.setOrderNo(couponEntityPo.getUseBusinessCode());
        messageVO.setSysBrandId(couponEntityPo.getSysBrandId());
        messageVO.setSendType(couponEntityPo.getSendType());
        messageVO.setSendBusinessId(couponEntityPo.getSendBusinessId());
        String phone =  channelInfoVo.getPhone();
        // Without a phone number nothing is sent, even though the channel exists.
        if(StringUtils.isEmpty(phone)){
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            responseData.setMessage("手机号不存在，不发送消息");
            return responseData ;
        }
        messageVO.setMemberPhone(channelInfoVo.getPhone());
        // The WeChat nick name is the fallback. The brand's public account nick name below
        // replaces it whenever one is found.
        messageVO.setNickName(channelInfoVo.getWxNick());
        messageVO.setSendWxmember(channelInfoVo.getFocus()+"");
        messageVO.setSysCompanyId(channelInfoVo.getSysCompanyId());

        // With no member model, the service store and area fields stay unset in the message.
        if(memberInfoModel!=null){
            messageVO.setServiceStoreCode(memberInfoModel.getServiceStoreCode());
            messageVO.setServiceStoreId(memberInfoModel.getServiceStoreId());
            messageVO.setAreaCode(memberInfoModel.getAreaCode());
        }

        ResponseData<WxPublicPO> publicPo = wxPublicServiceFeign.getWxPublicBySysBrandId(couponEntityPo.getSysBrandId());
        if(publicPo.getData()!=null){
            messageVO.setNickName(publicPo.getData().getNickName());
        }

        //订阅消息发送
        CouponDefinitionPOWithBLOBs definitionPO = couponDefinitionPOMapper.selectByPrimaryKey(Long.valueOf(couponEntityPo.getCouponDefinitionId()));
        ResponseData<String> subscribeResp = couponMessageComponentService.couponUse(messageVO,definitionPO,couponEntityPo,useTime);
        log.info("StandardCouponServiceImpl#CouponMessageComponentServiceImpl#couponUse#subscribeResp:{}", JSON.toJSONString(subscribeResp));

        //模板消息发送
        log.info("调用消息模块的   standardMessageUtil.useCouponMessage:{}", JSON.toJSONString(messageVO));
        standardMessageUtil.useCouponMessage(couponEntityPo,channelInfoVo,messageVO);
        log.info("wechatCouponServiceFeign.couponUse:{}", JSON.toJSONString(messageVO));
        return wechatCouponServiceFeign.couponUse(messageVO);
    }

    /**
     * Spring runs this on a task executor when it is called through the service proxy, so the
     * caller gets no result. A BizException thrown here does not reach the caller, and neither
     * does a silent return. Unlike the other entry, it does no third-party, youzan or
     * member-system sync after the update.
     */
    @Override
    @Async
    public void couponUse(VoucherVerificationVo param) {

        log.info("enter youZan useCoupon start:{}", JacksonUtil.bean2Json(param));

        StopWatch stopWatch = new StopWatch("核销凭证");

        stopWatch.start("查询品牌信息任务");
        // The kdtId selects a store mapping, which supplies the brand code, company, brand id and
        // service store code used in the rest of the method.
        SysYzBrandStoreMapping storeMapping = this.getYzStoreInfo(param.getKdtId());
        stopWatch.stop();

        CouponUseRequestVo couponUseRequestVo = new CouponUseRequestVo();
        couponUseRequestVo.setBrandCode(storeMapping.getBrandCode());
        couponUseRequestVo.setId(param.getId());
        couponUseRequestVo.setOrderNo(param.getOrderNo());
        couponUseRequestVo.setStoreCode(storeMapping.getServiceStoreCode());
        // A store id is looked up only when the mapping has a service store code. An unknown store
        // gives a null id, which the selective update then skips.
        if (StringUtils.isNotBlank(storeMapping.getServiceStoreCode())) {
            SysStorePo useStore = storeServiceRpc.getStoreInfoByCodeAndSysCompanyId(storeMapping.getServiceStoreCode(), storeMapping.getSysCompanyId()).getData();
            couponUseRequestVo.setStoreId(useStore == null ? null : useStore.getStoreId());
        }
        couponUseRequestVo.setSysCompanyId(storeMapping.getSysCompanyId());
        couponUseRequestVo.setBrandId(storeMapping.getSysBrandId());


        // The use time is always the current time, formatted to whole seconds and then parsed back
        // below. Milliseconds are lost, and the fallback branch there is not reached from this
        // method.
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        couponUseRequestVo.setUseTime(dateTimeFormatter.format(LocalDateTime.now()));
        ResponseData<String> responseData = new ResponseData<>();
        String brandCode = couponUseRequestVo.getBrandCode();
        Long couponId = couponUseRequestVo.getId();
        // A missing brand code or coupon id ends the call without an exception or a log. The later
        // checks throw BizException instead.
        if (StringUtils.isEmpty(brandCode)) {
            responseData.setMessage("brandCode不能为空");
            return;
        }
        if (couponId == null) {
            responseData.setMessage("couponId不能为空");
            return;
        }
        // This query differs from the other entry's: it selects by entity id instead of coupon
        // code, with company and brand id taken from the store mapping.
        CouponEntityPOExample example = new CouponEntityPOExample();
        example.createCriteria()
                .andSysCompanyIdEqualTo(couponUseRequestVo.getSysCompanyId())
                .andSysBrandIdEqualTo(couponUseRequestVo.getBrandId())
                .andCouponEntityIdEqualTo(couponId);
        List<CouponEntityPO> list = couponEntityPoMapper.selectByExample(example);
        if (CollectionUtils.isEmpty(list)) {
            throw new BizException(-1, "券ID:" + couponId + ",在线上不存在，核销失败");
        }
        if (list.size() > 1) {
            throw new BizException(-1, "券ID:" + couponId + ",在线上存在多张，核销失败");
        }
        CouponEntityPO entityPo = list.get(0);

        // The overdue case sets a FAILED code as well, but like the used case it ends by throwing.
        if (entityPo.getCouponStatus().equals(SystemConstants.COUPON_STATUS_USED)) {
            log.info("Coupon is used" + JSONObject.toJSONString(entityPo));
            throw new BizException(-1, "券ID:" + couponId + ",已被核销,核销失败");
        } else if (entityPo.getCouponStatus().equals(SystemConstants.COUPON_STATUS_OVERDUE)) {
            log.info("Coupon is expired" + JSONObject.toJSONString(entityPo));
            responseData.setCode(SysResponseEnum.FAILED.getCode());
            throw new BizException(-1, "券ID:" + couponId + ",已过期");
        }
        CouponEntityPO record = new CouponEntityPO();

        record.setUseStoreId(couponUseRequestVo.getStoreId());
        record.setCouponStatus(SystemConstants.COUPON_STATUS_USED);
        record.setIsUse(SystemConstants.COUPON_DEFINITION_STATUS_USE);
        if (couponUseRequestVo.getOrderAmount() != null) {
            record.setUseBusinessAmount(BigDecimal.valueOf(couponUseRequestVo.getOrderAmount().doubleValue()));
        }
        record.setUseBusinessCode(couponUseRequestVo.getOrderNo());
        record.setModifiedDate(new Date());
        entityPo.setModifiedDate(new Date());

        if (StringUtils.isNotBlank(couponUseRequestVo.getUseTime())) {
            record.setUseTime(DateUtil.parse(couponUseRequestVo.getUseTime()));
        } else {
            record.setUseTime(new Date());
        }

        // As in the other entry point, the update requires the status just checked.
        CouponEntityPOExample useExample = new CouponEntityPOExample();
        useExample.createCriteria().andCouponEntityIdEqualTo(entityPo.getCouponEntityId()).andCouponStatusEqualTo(entityPo.getCouponStatus());
        int result = couponEntityPoMapper.updateByExampleSelective(record, useExample);
        if (result == 0) {
            throw new BizException(-1, "券ID:" + couponId + ",已被核销,核销失败");
        }

        if (result > 0) {
            responseData.setCode(SysResponseEnum.SUCCESS.getCode());
            responseData.setMessage("核销成功");
            responseData.setData(String.valueOf(couponId));
        }
        // The same query is run again, so the message carries the stored use time, store and order
        // number.
        sendMessage(couponEntityPoMapper.selectByExample(example).get(0), record.getUseTime());
    }


    /**
     * String.valueOf turns a null kdtId into the text null, which is then passed to the mapping
     * lookup. The method returns whatever data the RPC gives, including null.
     */
    private SysYzBrandStoreMapping getYzStoreInfo(Long kdtId){
        return sysYzBrandStoreMappingServiceRpc.getYzStoreInfo(String.valueOf(kdtId)).getData();
    }

}
