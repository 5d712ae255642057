/*
 * Turns coupon-send requests into RocketMQ messages through RocketMQProducerService, picking the
 * tag from the kind of request and the coupon definition's use channel. Each method builds a
 * fastjson JSONObject whose object entries are already serialized to JSON strings, so consumers
 * read them back as strings and parse them again. The batch and difindustry methods also copy the
 * definition's goods condition and spread its offline product categories over separate keys. Every
 * send passes a company id and the caller's messageSum straight through.
 */
package com.quatatec.couponservice.rocketmq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.bo.SendCouponDifindustryBo;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.ProductCategoryVO;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponfacade.models.vo.SendCouponSimpleRequestVO;
import com.quatatec.couponservice.common.constants.SystemConstants;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQConstants;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQProducerService;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.client.producer.SendResult;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MQSendCouponService {

    private static final Logger log = LoggerFactory.getLogger(MQSendCouponService.class);
    @Autowired
    private RocketMQProducerService rocketMqProducerService;

    /**
     * 简单发券接口发送mq
     *
     * @param vo
     */
    public SendResult sendCoupon(SendCouponSimpleRequestVO vo, int messageSum) {
        log.info("enter sendCoupon method param:{}" + JSONObject.toJSONString(vo));
        // Turns the VO into a JSONObject body by serializing and reparsing it; the simple path
        // always uses TAG_SIMPLE_SEND_COUPON, whatever the channel.
        SendResult sendResult = rocketMqProducerService.sendMessage(RocketMQConstants.TAG_SIMPLE_SEND_COUPON, JSONObject.parseObject(JSONObject.toJSON(vo).toString()), vo.getCompanyId(), messageSum);
        log.info("out sendCoupon method simpleMQ:{}", sendResult.toString());

        return sendResult;
    }

    /**
     * 批量发券接口发送mq
     *
     * @param requestVO
     */
    public SendResult sendCoupon(CouponDefinitionPOWithBLOBs definitionPo, SendCouponBatchRequestVO requestVO,
                                 CouponBatchSendRecordPO batchPo, int messageSum) {
        // The three objects are stored as JSON strings, not nested objects, so readers of these
        // keys must parse each string again.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("definitionPO", JSONObject.toJSONString(definitionPo));
        jsonObject.put("requestVO", JSONObject.toJSONString(requestVO));
        jsonObject.put("batchPO", JSONObject.toJSONString(batchPo));
        jsonObject.put("goodsCondition", definitionPo.getGoodsCondition());
        String offlinePrdCode = definitionPo.getOfflinePrdCode();
        // offlinePrdCode holds a JSON array of ProductCategoryVO; a null or blank value skips this
        // block, so the category keys are absent from the message.
        if (StringUtils.isNoneBlank(offlinePrdCode)) {
            List<ProductCategoryVO> productCategoryVos = JSON.parseArray(offlinePrdCode, ProductCategoryVO
                    .class);
            // Each entry's parent-name label picks one of five keys (bigCategory, middleCategory,
            // smallCategory, particularYear, season) for its str value; other labels are ignored,
            // and a repeated label overwrites the earlier value, e.g. two entries labelled 大类
            // leave only the second str under bigCategory.
            for (ProductCategoryVO productCategoryVO : productCategoryVos) {
                String prdParentName = productCategoryVO.getPrdParentName();
                String str = productCategoryVO.getStr();
                if ("大类".equals(prdParentName)) {
                    jsonObject.put("bigCategory", str);
                } else if ("中类".equals(prdParentName)) {
                    jsonObject.put("middleCategory", str);
                } else if ("小类".equals(prdParentName)) {
                    jsonObject.put("smallCategory", str);
                } else if ("年份".equals(prdParentName)) {
                    jsonObject.put("particularYear", str);
                } else if ("季节".equals(prdParentName)) {
                    jsonObject.put("season", str);
                }
            }
        }
        SendResult sendResult = null;

        // Online and integral channels send one message carrying the whole request under
        // TAG_ONLINE_SEND_COUPON; every other channel sends one message per member under
        // TAG_SEND_COUPON.
        if (SystemConstants.USE_CHANNEL_ONLINE.equals(definitionPo.getUseChannel()) || SystemConstants.USE_CHANNEL_INTEGRAL.equals(definitionPo.getUseChannel())) {
            sendResult = rocketMqProducerService.sendMessage(RocketMQConstants.TAG_ONLINE_SEND_COUPON, jsonObject, definitionPo.getSysCompanyId(), messageSum);
        } else {
            // 每个会员单独发送一条消息
            List<MemberInfoSimpleVO> memberListManualList = requestVO.getMemberListManual();
            // The loop walks the list fetched before it, so replacing the request's member list on
            // each pass does not disturb the iteration; requestVO is reserialized every time, so
            // three members give three messages of one member each. The list must be non-null, and
            // an empty list sends nothing and returns null.
            for (MemberInfoSimpleVO pojo : memberListManualList) {
                List<MemberInfoSimpleVO> list = new ArrayList<>();
                list.add(pojo);
                requestVO.setMemberListManual(list);
                jsonObject.put("requestVO", JSONObject.toJSONString(requestVO));
                sendResult = rocketMqProducerService.sendMessage(RocketMQConstants.TAG_SEND_COUPON, jsonObject, definitionPo.getSysCompanyId(), messageSum);
            }
        }
        // Only the result of the last send is returned; the earlier per-member results are
        // dropped.
        return sendResult;
    }

    /**
     * 单个会员的预导券
     *
     * @param definitionPo
     * @param requestVO
     * @param batchPo
     * @param messageSum
     */
    public SendResult sendSinglePreCoupon(CouponDefinitionPOWithBLOBs definitionPo, SendCouponBatchRequestVO requestVO,
                                          CouponBatchSendRecordPO batchPo, int messageSum) {
        JSONObject parmas = new JSONObject();
        parmas.put("definitionPO", JSONObject.toJSONString(definitionPo));
        parmas.put("requestVO", JSONObject.toJSONString(requestVO));
        parmas.put("batchPO", JSONObject.toJSONString(batchPo));
        log.info("enter sendSinglePreCoupon method param : {}" + parmas.toString());

        SendResult sendResult = null;
        // Offline, any-channel and employee channels use TAG_PRE_EMP_SEND_COUPON; every other
        // channel, online included, uses TAG_PRE_EMP_ONLINE_SEND_COUPON. The whole request goes in
        // one message with no category keys.
        if (SystemConstants.USE_CHANNEL_OFFLINE.equals(definitionPo.getUseChannel())
                || SystemConstants.USE_CHANNEL_ANY.equals(definitionPo.getUseChannel())
                || SystemConstants.USE_CHANNEL_EMP.equals(definitionPo.getUseChannel())) {
            sendResult = rocketMqProducerService.sendMessage(RocketMQConstants.TAG_PRE_EMP_SEND_COUPON, parmas, definitionPo.getSysCompanyId(), messageSum);
        } else {
            sendResult = rocketMqProducerService.sendMessage(RocketMQConstants.TAG_PRE_EMP_ONLINE_SEND_COUPON, parmas, definitionPo.getSysCompanyId(), messageSum);
        }

        log.info("out sendCoupon method simpleMQ : {}", sendResult.toString());
        return sendResult;
    }

    /**
     * 异业券发送mq
     *
     * @param sendCouponDifindustryBo
     */

    public SendResult sendDifindustryCoupon(SendCouponDifindustryBo sendCouponDifindustryBo, CouponBatchSendRecordPO batchPo, int messageSum) {

        // The request VO is stored under its own requestVO key as well as inside the serialized
        // couponDifindustryBo, so a reader can take either copy.
        SendCouponBatchRequestVO requestVO = sendCouponDifindustryBo.getRequestVO();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("couponDifindustryBo", JSONObject.toJSONString(sendCouponDifindustryBo));
        jsonObject.put("requestVO", JSONObject.toJSONString(requestVO));
        jsonObject.put("batchPO", JSONObject.toJSONString(batchPo));
        CouponDefinitionPOWithBLOBs definitionPo = sendCouponDifindustryBo.getCouponDefinitionPOWithBLOBs();
        jsonObject.put("goodsCondition", definitionPo.getGoodsCondition());
        // Same label-to-key flattening as in the batch sendCoupon method.
        String offlinePrdCode = definitionPo.getOfflinePrdCode();
        if (StringUtils.isNoneBlank(offlinePrdCode)) {
            List<ProductCategoryVO> productCategoryVos = JSON.parseArray(offlinePrdCode, ProductCategoryVO
                    .class);
            for (ProductCategoryVO productCategoryVO : productCategoryVos) {
                String prdParentName = productCategoryVO.getPrdParentName();
                String str = productCategoryVO.getStr();
                if ("大类".equals(prdParentName)) {
                    jsonObject.put("bigCategory", str);
                } else if ("中类".equals(prdParentName)) {
                    jsonObject.put("middleCategory", str);
                } else if ("小类".equals(prdParentName)) {
                    jsonObject.put("smallCategory", str);
                } else if ("年份".equals(prdParentName)) {
                    jsonObject.put("particularYear", str);
                } else if ("季节".equals(prdParentName)) {
                    jsonObject.put("season", str);
                }
            }
        }

        log.info("enter sendCoupon method param111:{}", JSONObject.toJSONString(jsonObject));

        log.info("enter sendCoupon method 异业卷发送mq:{}", JSONObject.toJSONString(jsonObject));

        // Difindustry coupons always go as a single message under TAG_DIFINDUSTRY_COUPON, whatever
        // the use channel.
        SendResult sendResult = rocketMqProducerService.sendMessage(RocketMQConstants.TAG_DIFINDUSTRY_COUPON, jsonObject,
                definitionPo.getSysCompanyId(), messageSum);
        log.info("enter sendCoupon method 异业卷mq成功返回:{}", JSONObject.toJSONString(jsonObject));
        return sendResult;
    }
}
