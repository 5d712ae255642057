/*
 * Builds WeChat mini-program subscribe messages for three coupon events (receipt, expiry and use)
 * and sends each one through the subscribe-message Feign client, returning that client's response.
 * Each public method first copies matching properties from the shared CouponMessageVO into an
 * event-specific message object. It then overwrites the template fields: the member card number
 * comes from the member service, the discount from the denomination string, and dates from the
 * message or from fallback arguments. The message is wrapped in a SubscribeMessageVO before the
 * single remote call. Exceptions raised inside the try blocks are logged and turned into a new
 * empty ResponseData.
 */
package com.quatatec.couponservice.service.impl;

import com.alibaba.fastjson.JSON;
import com.quatatec.couponfacade.models.po.CouponDefinitionPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.messagefacade.interfaces.WeChatAppletSubscribeMessageServiceFeign;
import com.quatatec.messagefacade.models.vo.CouponMessageVO;
import com.quatatec.messagefacade.models.vo.SubscribeMessageVO;
import com.quatatec.messagefacade.models.vo.subscribe.CouponExpireMessageVO;
import com.quatatec.messagefacade.models.vo.subscribe.CouponReceiveMessageVO;
import com.quatatec.messagefacade.models.vo.subscribe.CouponUseMessageVO;
import com.quatatec.utils.responseinfo.ResponseData;

import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CouponMessageComponentServiceImpl {

    private static final Logger log = LoggerFactory.getLogger(CouponMessageComponentServiceImpl.class);

    /**
     * Remote client that delivers the built message; each public method makes exactly one call to
     * it.
     */
    @Autowired
    private WeChatAppletSubscribeMessageServiceFeign weChatAppletSubscribeMessageServiceFeign;
    /**
     * Used only by getMemberCardNoByMemberCode, to turn a member code into a card number.
     */
    @Autowired
    private MemberInfoApiService memberInfoApiService;

    /**
     * validDateStart and validDateEnd are used only when the message itself carries no dates.
     * definitionPo supplies the coupon explanation; if it is null, the resulting exception lands
     * in the catch block.
     */
    public ResponseData<String> couponReceive(CouponMessageVO couponMessageVO, CouponDefinitionPO definitionPo, Date validDateStart, Date validDateEnd) {
        log.info("CouponMessageComponentServiceImpl#couponReceive#couponMessageVO:{},definitionPo:{},validDateStart:{},validDateEnd:{}",
                JSON.toJSONString(couponMessageVO),JSON.toJSONString(definitionPo),validDateStart,validDateEnd);
        try {
            CouponReceiveMessageVO couponReceiveMessageVO = new CouponReceiveMessageVO();
            // Copying first lets the setters below override any same-named properties taken from
            // the message, so this order must be kept.
            BeanUtils.copyProperties(couponMessageVO, couponReceiveMessageVO);
            couponReceiveMessageVO.setFIELD_MEMBER_CARD_NO(getMemberCardNoByMemberCode(couponMessageVO.getMemberCode()));
            couponReceiveMessageVO.setFIELD_COUPON_NAME(couponMessageVO.getCouponName());
            // A blank or null denomination becomes zero. A non-numeric one such as "5yuan" makes
            // BigDecimal throw NumberFormatException, which ends in the empty response.
            couponReceiveMessageVO.setFIELD_COUPON_DISCOUNT(StringUtils.isBlank(couponMessageVO.getDenomination()) ? new BigDecimal(0) : new BigDecimal(couponMessageVO.getDenomination()));
            // The template's valid-date field shows the end date. The message's own end date wins,
            // and only when it is null is the validDateEnd argument used; the same choice is
            // repeated for the start and end dates below.
            couponReceiveMessageVO.setFIELD_COUPON_VALID_DATE((null != couponMessageVO.getValidDateEnd() ? couponMessageVO.getValidDateEnd() : validDateEnd));
            couponReceiveMessageVO.setFIELD_COUPON_EXPLAIN(definitionPo.getInfo());
            // The coupon code is shown in the free-text field.
            couponReceiveMessageVO.setFIELD_TEXT(couponMessageVO.getCouponCode());
            couponReceiveMessageVO.setValidDateStart((null != couponMessageVO.getValidDateStart() ? couponMessageVO.getValidDateStart() : validDateStart));
            couponReceiveMessageVO.setValidDateEnd((null != couponMessageVO.getValidDateEnd() ? couponMessageVO.getValidDateEnd() : validDateEnd));
            log.info("CouponMessageComponentServiceImpl#couponReceive#couponReceiveMessageVO:{}",JSON.toJSONString(couponReceiveMessageVO));
            SubscribeMessageVO<CouponReceiveMessageVO> couponReceiveMessageVOSubscribeMessageVO = new SubscribeMessageVO<>();
            couponReceiveMessageVOSubscribeMessageVO.setMessageInfo(couponReceiveMessageVO);
            log.info("weChatAppletSubscribeMessageServiceFeign#couponReceive#param:{}",JSON.toJSONString(couponReceiveMessageVOSubscribeMessageVO));
            // The client's response is logged and returned unchanged, so the caller sees whatever
            // success flag the message service set.
            ResponseData<String> responseData = weChatAppletSubscribeMessageServiceFeign.couponReceive(couponReceiveMessageVOSubscribeMessageVO);
            log.info("weChatAppletSubscribeMessageServiceFeign#couponReceive#result:{}",JSON.toJSONString(responseData));
            return responseData;
        }catch (Exception e){
            log.info("couponReceive e:{}", ExceptionUtils.getStackTrace(e));
            // Returning an empty ResponseData instead of rethrowing keeps a failed notification
            // from propagating to the coupon operation that called this method.
            return new ResponseData<>();
        }
    }

    /**
     * Unlike couponReceive, this method takes no fallback dates.
     */
    public ResponseData<String> couponExpire(CouponMessageVO couponMessageVO, CouponDefinitionPOWithBLOBs definitionPo) {
        log.info("CouponMessageComponentServiceImpl#couponExpire#couponMessageVO:{},definitionPo:{}",JSON.toJSONString(couponMessageVO),JSON.toJSONString(definitionPo));
        try {
            CouponExpireMessageVO couponExpireMessageVO = new CouponExpireMessageVO();
            BeanUtils.copyProperties(couponMessageVO, couponExpireMessageVO);
            couponExpireMessageVO.setFIELD_MEMBER_CARD_NO(getMemberCardNoByMemberCode(couponMessageVO.getMemberCode()));
            couponExpireMessageVO.setFIELD_COUPON_NAME(couponMessageVO.getCouponName());
            couponExpireMessageVO.setFIELD_COUPON_DISCOUNT(StringUtils.isBlank(couponMessageVO.getDenomination()) ? new BigDecimal(0) : new BigDecimal(couponMessageVO.getDenomination()));
            // With no fallback, the valid-date field is null whenever the message has no end date.
            couponExpireMessageVO.setFIELD_COUPON_VALID_DATE((couponMessageVO.getValidDateEnd()));
            couponExpireMessageVO.setFIELD_COUPON_EXPLAIN(definitionPo.getInfo());
            couponExpireMessageVO.setFIELD_TEXT(couponMessageVO.getCouponCode());
            log.info("CouponMessageComponentServiceImpl#couponExpire#couponExpireMessageVO:{}",JSON.toJSONString(couponExpireMessageVO));
            SubscribeMessageVO<CouponExpireMessageVO> couponExpireMessageVOSubscribeMessageVO = new SubscribeMessageVO<>();
            couponExpireMessageVOSubscribeMessageVO.setMessageInfo(couponExpireMessageVO);
            log.info("weChatAppletSubscribeMessageServiceFeign#couponExpire#param:{}",JSON.toJSONString(couponExpireMessageVOSubscribeMessageVO));
            ResponseData<String> responseData = weChatAppletSubscribeMessageServiceFeign.couponExpire(couponExpireMessageVOSubscribeMessageVO);
            log.info("weChatAppletSubscribeMessageServiceFeign#couponExpire#result:{}",JSON.toJSONString(responseData));
            return responseData;
        }catch (Exception e){
            log.info("couponExpire e:{}", ExceptionUtils.getStackTrace(e));
            return new ResponseData<>();
        }
    }

    /**
     * couponEntityPo supplies fallbacks for the valid end date and the use time, and the useTime
     * argument is the last fallback when the stored entity has not recorded one.
     */
    public ResponseData<String> couponUse(CouponMessageVO couponMessageVO, CouponDefinitionPOWithBLOBs definitionPo,CouponEntityPO couponEntityPo,Date useTime) {
        log.info("CouponMessageComponentServiceImpl#couponUse#couponMessageVO:{},definitionPo:{},couponEntityPo:{}",
                JSON.toJSONString(couponMessageVO),JSON.toJSONString(definitionPo),JSON.toJSONString(couponEntityPo));
        try {
            CouponUseMessageVO couponUseMessageVO = new CouponUseMessageVO();
            BeanUtils.copyProperties(couponMessageVO, couponUseMessageVO);
            couponUseMessageVO.setFIELD_MEMBER_CARD_NO(getMemberCardNoByMemberCode(couponMessageVO.getMemberCode()));
            couponUseMessageVO.setFIELD_COUPON_NAME(couponMessageVO.getCouponName());
            couponUseMessageVO.setFIELD_COUPON_DISCOUNT(StringUtils.isBlank(couponMessageVO.getDenomination()) ? new BigDecimal(0) : new BigDecimal(couponMessageVO.getDenomination()));
            // The message's end date is preferred; when it is null, the stored entity's end date
            // is shown instead.
            couponUseMessageVO.setFIELD_COUPON_VALID_DATE((null != couponMessageVO.getValidDateEnd() ? couponMessageVO.getValidDateEnd() : couponEntityPo.getValidDateEnd()));
            couponUseMessageVO.setFIELD_COUPON_EXPLAIN(definitionPo.getInfo());
            // The use time prefers the entity's recorded time and falls back to the argument. For
            // example, with the entity's useTime null and useTime given, the argument is shown.
            couponUseMessageVO.setFIELD_COUPON_USE_TIME((null != couponEntityPo.getUseTime() ? couponEntityPo.getUseTime() : useTime));
            couponUseMessageVO.setFIELD_TEXT(couponMessageVO.getCouponCode());
            log.info("CouponMessageComponentServiceImpl#couponUse#couponUseMessageVO:{}",JSON.toJSONString(couponUseMessageVO));
            SubscribeMessageVO<CouponUseMessageVO> couponUseMessageVOSubscribeMessageVO = new SubscribeMessageVO<>();
            couponUseMessageVOSubscribeMessageVO.setMessageInfo(couponUseMessageVO);
            log.info("weChatAppletSubscribeMessageServiceFeign#couponUse#param:{}",JSON.toJSONString(couponUseMessageVOSubscribeMessageVO));
            ResponseData<String> responseData = weChatAppletSubscribeMessageServiceFeign.couponUse(couponUseMessageVOSubscribeMessageVO);
            log.info("weChatAppletSubscribeMessageServiceFeign#couponUse#result:{}",JSON.toJSONString(responseData));
            return responseData;
        }catch (Exception e){
            log.info("couponUse e:{}", ExceptionUtils.getStackTrace(e));
            return new ResponseData<>();
        }
    }

    /**
     * Returns the member's card number, or the member code itself when the code is blank or the
     * lookup gives a null response or null data. For example, code "M100" with no matching member
     * yields "M100" as the card number. Exceptions from the remote lookup propagate into the
     * calling method's catch block.
     */
    private String getMemberCardNoByMemberCode(String memberCode){
        log.info("getMemberCardNoByMemberCode#memberCode:{}", memberCode);
        if(StringUtils.isNotBlank(memberCode)){
            MemberInfoModel memberInfoModel = new MemberInfoModel();
            memberInfoModel.setMemberCode(memberCode);
            ResponseData<MemberInfoModel> singleMemberModel = memberInfoApiService.getSingleMemberModel(memberInfoModel);
            log.info("getMemberCardNoByMemberCode#singleMemberModel:{}", JSON.toJSONString(singleMemberModel));
            if(singleMemberModel!=null && singleMemberModel.getData()!=null){
                return singleMemberModel.getData().getCardNo();
            }
        }
        return memberCode;
    }
}
