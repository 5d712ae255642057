/*
 * Sends coupon SMS notifications for three scenes (using, receiving and expiring a coupon) through
 * one remote messaging client. Each public method follows the same path. It looks up the company
 * and brand's standard template for the scene and returns a FAILED response if the lookup fails or
 * the template has no domestic code, international code or content. It then renders the content
 * from the message object's fields, builds one StandardMessageVo, sends it and returns the send
 * result as is. The methods share only the injected client and keep no state between calls, so
 * they can be called in any order.
 */
package com.quatatec.couponservice.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.members.facade.vo.WxChannelInfoVo;
import com.quatatec.messagebase.model.vo.StandardMessageVo;
import com.quatatec.messagebase.model.vo.StandardTemplateResponseVO;
import com.quatatec.messagebase.model.vo.StandardTemplateVo;
import com.quatatec.messagefacade.interfaces.StandardMessageSmsFeign;
import com.quatatec.messagefacade.models.vo.CouponMessageVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.utils.responseinfo.ResponseData;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 *@Description 标准短信
 */
@Component
public class StandardMessageUtil {

    private static final Logger log = LoggerFactory.getLogger(StandardMessageUtil.class);
    /**
     * Remote client used twice per call: first to fetch the scene template, then to send the built
     * message, and the send is only issued after the template result has passed both checks.
     */
    @Autowired
    private StandardMessageSmsFeign standardMessageSmsFeign;

    /**
     * Sends the coupon-used SMS. Unlike the other two senders, identity data is split across three
     * inputs. The template lookup and the message brand come from the coupon entity. The message's
     * company, recipient name and phone come from the channel info. The message object supplies
     * the rendered text, placeholder values and store fields.
     */
    public ResponseData<String> useCouponMessage(CouponEntityPO couponEntityPo, WxChannelInfoVo channelInfoVo, CouponMessageVO messageVo) {
        // Starts empty and is filled only on the two early-exit paths; on the send path it is
        // replaced by the client's own response.
        ResponseData<String> sendResponseData = new ResponseData<>();
        StandardTemplateVo standardTemplateVo = new StandardTemplateVo();
        standardTemplateVo.setSysCompanyId(couponEntityPo.getSysCompanyId());
        standardTemplateVo.setSysBrandId(couponEntityPo.getSysBrandId());
        standardTemplateVo.setTemplateType("COUPON_USE");
        // Template type "COUPON_USE" selects the template, and the same string is later set as the
        // message scene.
        ResponseData<StandardTemplateResponseVO> standardTemplateResponseVOResponseData = standardMessageSmsFeign.getTemplateInfoByTempType(standardTemplateVo);
        // Only an explicit FAILED code stops here; a response with any other code, SUCCESS or not,
        // falls through and its data is then checked.
        if (standardTemplateResponseVOResponseData == null || SysResponseEnum.FAILED.getCode() == standardTemplateResponseVOResponseData.getCode()) {
            log.error("查询短信模板失败 param:{}", JacksonUtil.bean2Json(standardTemplateVo));
            sendResponseData.setCode(SysResponseEnum.FAILED.getCode());
            sendResponseData.setMessage("查询模板消息失败");
            return sendResponseData;
        }
        StandardTemplateResponseVO standardTemplateResponseVO = standardTemplateResponseVOResponseData.getData();
        // The template counts as unconfigured only when all three of the domestic code,
        // international code and content are blank. For example, a template with only an
        // international code and empty content passes this check and goes into rendering with
        // blank content.
        if (standardTemplateResponseVO == null || (StringUtils.isBlank(standardTemplateResponseVO.getTemplateCodeCn()) && StringUtils.isBlank(standardTemplateResponseVO.getTemplateCodeIntl()) && StringUtils.isBlank(standardTemplateResponseVO.getContent()))) {
            log.info("模板未配置 param:{}", JacksonUtil.bean2Json(standardTemplateVo));
            sendResponseData.setCode(SysResponseEnum.FAILED.getCode());
            sendResponseData.setMessage("模板消息为空");
            return sendResponseData;
        }
        String content = standardTemplateResponseVO.getContent();
        // Converts the message bean to a fastjson JSONObject so the template helper can read
        // fields by their property names; the cast relies on fastjson turning a plain bean into a
        // JSONObject.
        JSONObject jsonObject = (JSONObject) JSON.toJSON(messageVo);
        //处理模板
        content = HandleTemplateUtil.handleUseCouponTemplate(content, jsonObject);
        // Placeholder values are keyed by name, and several keys differ from the bean's property
        // names: "couponInfo" carries the denomination, "couponNo" the coupon code and "pub" the
        // nickname.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("memberName", messageVo.getMemberName());
        paramMap.put("couponName", messageVo.getCouponName());
        paramMap.put("couponInfo", messageVo.getDenomination());
        paramMap.put("couponNo", messageVo.getCouponCode());
        paramMap.put("pub", messageVo.getNickName());
        // The use time is formatted with a 24-hour clock after the date part, so 3:05:09 pm
        // appears as 15:05:09.
        paramMap.put("couponConsumeTime", DateUtil.format(messageVo.getUseTime(), "yyyy-MM-dd HH:mm:ss"));
        StandardMessageVo standardMessageVo = new StandardMessageVo();
        // Company and recipient fields come from the channel info here, while the brand comes from
        // the coupon entity.
        standardMessageVo.setSysCompanyId(channelInfoVo.getSysCompanyId());
        standardMessageVo.setSysBrandId(couponEntityPo.getSysBrandId());
        standardMessageVo.setMemberName(channelInfoVo.getName());
        standardMessageVo.setPhone(channelInfoVo.getPhone());
        standardMessageVo.setMsgContent(content);
        standardMessageVo.setScene("COUPON_USE");
        // Spring's isEmpty treats only null and "" as empty, so a store code made of spaces is
        // kept as is, while null or "" becomes the literal "default".
        String serviceStoreCode = !org.springframework.util.StringUtils.isEmpty(messageVo.getServiceStoreCode()) ? messageVo.getServiceStoreCode() : "default";
        standardMessageVo.setMemberOnlineServiceStoreCode(serviceStoreCode);
        //国际版国内版模板
        standardMessageVo.setTemplateCodeCn(standardTemplateResponseVO.getTemplateCodeCn());
        standardMessageVo.setTemplateCodeIntl(standardTemplateResponseVO.getTemplateCodeIntl());
        //替换模板占位符的参数
        standardMessageVo.setParamMap(paramMap);
        standardMessageVo.setMsgSysStoreId(messageVo.getServiceStoreId());
        //消息任务类型
        standardMessageVo.setMsgTaskType(5);
        //区域代码
        standardMessageVo.setAreaCode(messageVo.getAreaCode());
        // The client's response replaces the local one and is what the caller receives, code and
        // message included.
        sendResponseData = standardMessageSmsFeign.sendSingleMessage(standardMessageVo);
        // Logged after the send, so the request payload is recorded whether or not the send
        // succeeded.
        log.info("调用standardMessageSmsFeign,参数:{}", JSON.toJSONString(standardMessageVo));
        int code = sendResponseData.getCode();
        // Either way the send response is returned unchanged; this check only adds a log line.
        if (SysResponseEnum.SUCCESS.getCode() == code) {
            log.info("调用sms sendSingleMessage成功,消息:{}", JSON.toJSONString(standardMessageVo));
        }
        return sendResponseData;
    }

    /**
     * Sends the coupon-received SMS. Here every field, including company, brand, recipient name
     * and phone, comes from the single message object, and the template type and scene are both
     * "COUPON_RECEIVE".
     */
    public ResponseData<String> receiveCouponMessage(CouponMessageVO messageVO) {
        ResponseData<String> sendResponseData = new ResponseData<>();
        StandardTemplateVo standardTemplateVo = new StandardTemplateVo();
        standardTemplateVo.setSysCompanyId(messageVO.getSysCompanyId());
        standardTemplateVo.setSysBrandId(messageVO.getSysBrandId());
        standardTemplateVo.setTemplateType("COUPON_RECEIVE");
        ResponseData<StandardTemplateResponseVO> standardTemplateResponseVOResponseData = standardMessageSmsFeign.getTemplateInfoByTempType(standardTemplateVo);
        if (standardTemplateResponseVOResponseData == null || SysResponseEnum.FAILED.getCode() == standardTemplateResponseVOResponseData.getCode()) {
            log.error("查询短信模板失败 param:{}", JacksonUtil.bean2Json(standardTemplateVo));
            sendResponseData.setCode(SysResponseEnum.FAILED.getCode());
            sendResponseData.setMessage("查询模板消息失败");
            return sendResponseData;
        }
        StandardTemplateResponseVO standardTemplateResponseVO = standardTemplateResponseVOResponseData.getData();
        if (standardTemplateResponseVO == null || (StringUtils.isBlank(standardTemplateResponseVO.getTemplateCodeCn()) && StringUtils.isBlank(standardTemplateResponseVO.getTemplateCodeIntl()) && StringUtils.isBlank(standardTemplateResponseVO.getContent()))) {
            log.info("模板未配置 param:{}", JacksonUtil.bean2Json(standardTemplateVo));
            sendResponseData.setCode(SysResponseEnum.FAILED.getCode());
            sendResponseData.setMessage("模板消息为空");
            return sendResponseData;
        }
        String content = standardTemplateResponseVO.getContent();
        JSONObject jsonObject = (JSONObject) JSON.toJSON(messageVO);
        // Rendering uses the receive-specific helper; the lookup and validation steps before it
        // repeat those of the coupon-used sender line for line, so a change to those rules has to
        // be made in each sender.
        content = HandleTemplateUtil.handleReceiveCouponTemplate(content, jsonObject);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("memberName", messageVO.getMemberName());
        paramMap.put("couponName", messageVO.getCouponName());
        paramMap.put("couponInfo", messageVO.getDenomination());
        paramMap.put("couponNo", messageVO.getCouponCode());
        paramMap.put("pub", messageVO.getNickName());
        paramMap.put("couponComeTime", DateUtil.format(messageVO.getUseTime(), "yyyy-MM-dd HH:mm:ss"));
        StandardMessageVo standardMessageVo = new StandardMessageVo();
        standardMessageVo.setSysCompanyId(messageVO.getSysCompanyId());
        standardMessageVo.setSysBrandId(messageVO.getSysBrandId());
        standardMessageVo.setMemberName(messageVO.getMemberName());
        standardMessageVo.setPhone(messageVO.getMemberPhone());
        standardMessageVo.setMsgContent(content);
        standardMessageVo.setScene("COUPON_RECEIVE");
        String serviceStoreCode = !org.springframework.util.StringUtils.isEmpty(messageVO.getServiceStoreCode()) ? messageVO.getServiceStoreCode() : "default";
        standardMessageVo.setMemberOnlineServiceStoreCode(serviceStoreCode);
        //国际版国内版模板
        standardMessageVo.setTemplateCodeCn(standardTemplateResponseVO.getTemplateCodeCn());
        standardMessageVo.setTemplateCodeIntl(standardTemplateResponseVO.getTemplateCodeIntl());
        //替换模板占位符的参数
        standardMessageVo.setParamMap(paramMap);
        standardMessageVo.setMsgSysStoreId(messageVO.getServiceStoreId());
        //消息任务类型
        standardMessageVo.setMsgTaskType(5);
        //区域代码
        standardMessageVo.setAreaCode(messageVO.getAreaCode());
        sendResponseData = standardMessageSmsFeign.sendSingleMessage(standardMessageVo);
        log.info("调用standardMessageSmsFeign,参数:{}", JSON.toJSONString(standardMessageVo));
        int code = sendResponseData.getCode();
        // Only a SUCCESS code adds the second log line with the full payload; other codes get no
        // extra log here and are left for the caller to inspect in the returned response.
        if (SysResponseEnum.SUCCESS.getCode() == code) {
            log.info("调用sms sendSingleMessage成功,消息:{}", JSON.toJSONString(standardMessageVo));
        }
        return sendResponseData;
    }

    /**
     * Sends the coupon-expiry SMS, built like the receive message from the single message object,
     * with template type and scene "COUPON_EXPIRE".
     */
    public ResponseData<String> expireCouponMessage(CouponMessageVO messageVO) {
        ResponseData<String> sendResponseData = new ResponseData<>();
        StandardTemplateVo standardTemplateVo = new StandardTemplateVo();
        standardTemplateVo.setSysCompanyId(messageVO.getSysCompanyId());
        standardTemplateVo.setSysBrandId(messageVO.getSysBrandId());
        standardTemplateVo.setTemplateType("COUPON_EXPIRE");
        ResponseData<StandardTemplateResponseVO> standardTemplateResponseVOResponseData = standardMessageSmsFeign.getTemplateInfoByTempType(standardTemplateVo);
        if (standardTemplateResponseVOResponseData == null || SysResponseEnum.FAILED.getCode() == standardTemplateResponseVOResponseData.getCode()) {
            log.error("查询短信模板失败 param:{}", JacksonUtil.bean2Json(standardTemplateVo));
            sendResponseData.setCode(SysResponseEnum.FAILED.getCode());
            sendResponseData.setMessage("查询模板消息失败");
            return sendResponseData;
        }
        StandardTemplateResponseVO standardTemplateResponseVO = standardTemplateResponseVOResponseData.getData();
        if (standardTemplateResponseVO == null || (StringUtils.isBlank(standardTemplateResponseVO.getTemplateCodeCn()) && StringUtils.isBlank(standardTemplateResponseVO.getTemplateCodeIntl()) && StringUtils.isBlank(standardTemplateResponseVO.getContent()))) {
            log.info("模板未配置 param:{}", JacksonUtil.bean2Json(standardTemplateVo));
            sendResponseData.setCode(SysResponseEnum.FAILED.getCode());
            sendResponseData.setMessage("模板消息为空");
            return sendResponseData;
        }
        String content = standardTemplateResponseVO.getContent();
        JSONObject jsonObject = (JSONObject) JSON.toJSON(messageVO);
        content = HandleTemplateUtil.handleExpireCouponTemplate(content, jsonObject);
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("memberName", messageVO.getMemberName());
        paramMap.put("couponName", messageVO.getCouponName());
        paramMap.put("couponInfo", messageVO.getDenomination());
        paramMap.put("couponNo", messageVO.getCouponCode());
        paramMap.put("pub", messageVO.getNickName());
        // Unlike the other two senders, the time placeholder here is the coupon's validity end,
        // keyed "couponExpireTime", so the text shows when the coupon stops being valid rather
        // than when an event happened.
        paramMap.put("couponExpireTime", DateUtil.format(messageVO.getValidDateEnd(), "yyyy-MM-dd HH:mm:ss"));
        StandardMessageVo standardMessageVo = new StandardMessageVo();
        standardMessageVo.setSysCompanyId(messageVO.getSysCompanyId());
        standardMessageVo.setSysBrandId(messageVO.getSysBrandId());
        standardMessageVo.setMemberName(messageVO.getMemberName());
        standardMessageVo.setPhone(messageVO.getMemberPhone());
        standardMessageVo.setMsgContent(content);
        standardMessageVo.setScene("COUPON_EXPIRE");
        String serviceStoreCode = !org.springframework.util.StringUtils.isEmpty(messageVO.getServiceStoreCode()) ? messageVO.getServiceStoreCode() : "default";
        standardMessageVo.setMemberOnlineServiceStoreCode(serviceStoreCode);
        //国际版国内版模板
        standardMessageVo.setTemplateCodeCn(standardTemplateResponseVO.getTemplateCodeCn());
        standardMessageVo.setTemplateCodeIntl(standardTemplateResponseVO.getTemplateCodeIntl());
        //替换模板占位符的参数
        standardMessageVo.setParamMap(paramMap);
        standardMessageVo.setMsgSysStoreId(messageVO.getServiceStoreId());
        //消息任务类型
        standardMessageVo.setMsgTaskType(5);
        //区域代码
        standardMessageVo.setAreaCode(messageVO.getAreaCode());
        // As in the other senders, this response goes back to the caller unchanged; a FAILED
        // result from here is distinct from the two FAILED results built earlier, which carry
        // their own local messages.
        sendResponseData = standardMessageSmsFeign.sendSingleMessage(standardMessageVo);
        log.info("调用standardMessageSmsFeign,参数:{}", JSON.toJSONString(standardMessageVo));
        int code = sendResponseData.getCode();
        if (SysResponseEnum.SUCCESS.getCode() == code) {
            log.info("调用sms sendSingleMessage成功,消息:{}", JSON.toJSONString(standardMessageVo));
        }
        return sendResponseData;
    }
}
