/*
 * Fills message templates for coupon use, receipt and expiry by replacing @[...] placeholders with
 * fields read from a JSONObject, then appends the unsubscribe suffix ,退订回复TD. Each of the three
 * methods returns null for a blank template. The use template leaves a placeholder in place when
 * its field is empty, while the receipt and expiry templates replace it with an empty string.
 * Dates are written as yyyy-MM-dd.
 */
package com.quatatec.couponservice.common.utils;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description 模板赋值
 */
public class HandleTemplateUtil {

    private static final Logger log = LoggerFactory.getLogger(HandleTemplateUtil.class);

    private HandleTemplateUtil(){}

    /**
     * Created per call; SimpleDateFormat is not thread-safe, so it must not be shared between
     * concurrent callers.
     */
    public static String handleUseCouponTemplate(String template, JSONObject jsonObject){
        SimpleDateFormat formatterA=new SimpleDateFormat("yyyy-MM-dd");
        if(StringUtils.isBlank(template)){
            return null;
        }
        String memberName = jsonObject.getString("memberName");
        // An empty or missing memberName leaves the literal placeholder, e.g. "@[会员姓名]您好" stays
        // unchanged in the output.
        if(StringUtils.isNotEmpty(memberName)) {
            template= template.replace("@[会员姓名]",memberName);
        }
        Date taskTime = jsonObject.getDate("useTime");
        if(taskTime!=null) {
            // useTime fills the redemption-time placeholder as yyyy-MM-dd, so the time of day is
            // dropped.
            template= template.replace("@[优惠券核销时间]",formatterA.format(taskTime));
        }
        String couponName = jsonObject.getString("couponName");
        if(StringUtils.isNotEmpty(couponName)) {
            template= template.replace("@[优惠券名称]",couponName);
        }
        String denomination = jsonObject.getString("denomination");
        if(StringUtils.isNotEmpty(denomination)) {
            template= template.replace("@[优惠券折扣/金额]",denomination);
        }
        String couponCode = jsonObject.getString("couponCode");
        if(StringUtils.isNotEmpty(couponCode)) {
            template= template.replace("@[券号]",couponCode);
        }
        String nickName = jsonObject.getString("nickName");
        if(StringUtils.isNotEmpty(nickName)) {
            template= template.replace("@[公众号]",nickName);
        }
        return template+",退订回复TD";
    }

    public static String handleReceiveCouponTemplate(String template, JSONObject jsonObject){
        Date taskTime = jsonObject.getDate("useTime");
        if(StringUtils.isBlank(template)){
            return null;
        }
        // 替换模板中的占位符
        String msgContent = template
                .replace("@[会员姓名]", StringUtils.defaultString(jsonObject.getString("memberName")))
                .replace("@[优惠券名称]", StringUtils.defaultString(jsonObject.getString("couponName")))
                .replace("@[券号]", StringUtils.defaultString(jsonObject.getString("couponCode")))
                .replace("@[公众号]", StringUtils.defaultString(jsonObject.getString("nickName")));
        // The discount/amount placeholder is always blanked here, whatever denomination the JSON
        // carries.
        msgContent = msgContent.replace("@[优惠券折扣/金额]", "");
        SimpleDateFormat formatterA=new SimpleDateFormat("yyyy-MM-dd");
        // The receipt-time placeholder is filled from useTime, read at the top of the method.
        msgContent= msgContent.replace("@[优惠券入账时间]",formatterA.format(taskTime));
        return msgContent+",退订回复TD";
    }

    public static String handleExpireCouponTemplate(String template, JSONObject jsonObject){
        if(StringUtils.isBlank(template)){
            return null;
        }
        // validDateEnd is inserted as the raw string from the JSON, not reformatted like the dates
        // in the other two methods.
        String validDateEnd = StringUtils.defaultString(jsonObject.getString("validDateEnd"));
        String memberName = jsonObject.getString("memberName");
        // Missing fields become empty strings via defaultString, so no placeholder survives; e.g.
        // a null memberName turns "@[会员姓名]您好" into "您好".
        template = template
                .replace("@[会员姓名]", StringUtils.defaultString(memberName))
                .replace("@[优惠券到期时间]", validDateEnd)
                .replace("@[优惠券名称]", StringUtils.defaultString(jsonObject.getString("couponName")))
                .replace("@[优惠券折扣/金额]", StringUtils.defaultString(jsonObject.getString("denomination")))
                .replace("@[券号]", StringUtils.defaultString(jsonObject.getString("couponCode")))
                .replace("@[公众号]", StringUtils.defaultString(jsonObject.getString("nickName")));

        return template+",退订回复TD";
    }
}
