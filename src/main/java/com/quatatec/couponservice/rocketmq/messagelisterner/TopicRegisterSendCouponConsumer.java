/*
 * Sends a coupon when a member registers, under the TOPIC_1 profile. The fastjson body is turned
 * back into a string and bound by Jackson to PushMbrModel. Company id, brand id and member code
 * are then copied into a request for couponService.registerSendDifindustryCoupon. The result is
 * only logged.
 */
package com.quatatec.couponservice.rocketmq.messagelisterner;

import cn.quatatec.rocketmq.spring.annotation.RocketMQMessageListener;
import cn.quatatec.rocketmq.spring.core.consumer.ConsumerMessage;
import cn.quatatec.rocketmq.spring.core.consumer.RocketMQListener;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.vo.CouponListByMemberCodeRequestVO;
import com.quatatec.couponservice.common.utils.JacksonUtil;
import com.quatatec.couponservice.rocketmq.rocketutils.RocketMQConstants;
import com.quatatec.couponservice.service.CouponService;
import com.quatatec.members.facade.service.card.response.PushMbrModel;
import com.quatatec.utils.responseinfo.ResponseData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;

@Profile("TOPIC_1")
@RocketMQMessageListener(topic=RocketMQConstants.TOPIC_MEMBER_REGISTER, tags = "*")
public class TopicRegisterSendCouponConsumer implements RocketMQListener<JSONObject> {

    private static final Logger log = LoggerFactory.getLogger(TopicRegisterSendCouponConsumer.class);

    @Autowired
    private CouponService couponService;
    @Override
    public void onMessage(ConsumerMessage<JSONObject> consumerMessage) {
        log.info("TopicRegisterSendCouponConsumer---onMessage(), topic:{},tags:{},message:{}",consumerMessage.getTopic(),consumerMessage.getTags(),consumerMessage.getMessage());
        JSONObject message = consumerMessage.getMessage();
        // The body is re-serialized and read by Jackson, so the message's keys must match
        // PushMbrModel's Jackson property names.
        PushMbrModel pushMbrModel = JacksonUtil.json2Obj(message.toJSONString(), PushMbrModel.class);
        log.info("TopicRegisterSendCouponConsumer---json转换pushMbrModel:{}", JSONObject.toJSONString(pushMbrModel));
        CouponListByMemberCodeRequestVO vo = new CouponListByMemberCodeRequestVO();
        vo.setSysCompanyId(pushMbrModel.getSysCompanyId());
        // brandId from the member model becomes the request's sysBrandId.
        vo.setSysBrandId(pushMbrModel.getBrandId());
        vo.setMemberCode(pushMbrModel.getMemberCode());
        // The bind consumer makes the same call, so both events trigger the same coupon send.
        ResponseData<Boolean> responseData = couponService.registerSendDifindustryCoupon(vo);
        // The response is logged only; a false or failed result does not throw, so the message
        // still ends normally.
        log.info("TopicRegisterSendCouponConsumer---消费结果:{}", responseData);
    }

}
