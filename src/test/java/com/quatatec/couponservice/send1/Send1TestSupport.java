package com.quatatec.couponservice.send1;

import cn.quatatec.rocketmq.spring.core.producer.Destination;
import cn.quatatec.rocketmq.spring.core.producer.RocketMQTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.ServiceTestBase;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Data of lane send1 (ids 13000-13999, codes "S1..."): coupon definitions of company 1 / brand 101, manual tasks,
 * batch records, the message bodies of quatatec_topic_send_coupon1 and what the peer stand-in recorded.
 */
abstract class Send1TestSupport extends ServiceTestBase {

    static final String TOPIC = "quatatec_topic_send_coupon1";
    /** Unique per run, so the duplicate-send keys in Redis of an earlier run do not match. */
    private static final AtomicLong DETAIL = new AtomicLong(System.currentTimeMillis());

    @Autowired
    RocketMQTemplate rocketMQTemplate;
    @Autowired
    CouponDefinitionPOMapper definitionMapper;

    /** A fresh definition (type 1, money 10, valid 7 days) and no coupons of it; read back as the producers send it. */
    CouponDefinitionPOWithBLOBs definition(long id, int useChannel) {
        jdbc.update("delete from t_coupon_entity where coupon_definition_id = ?", String.valueOf(id));
        jdbc.update("delete from t_coupon_definition where coupon_definition_id = ?", id);
        jdbc.update("insert into t_coupon_definition (coupon_definition_id, sys_company_id, sys_brand_id, brand_code,"
                + " coupon_definition_code, erp_coupon_definition_code, coupon_name, coupon_definition_type, preferential_type,"
                + " money, valid_type, valid_day, use_channel, info, create_date) values (?, 1, 101, 'B101', ?, ?, ?, 1, 1, 10,"
                + " 2, 7, ?, 'S1 test coupon', now())", id, "S1D" + id, "S1E" + id, "S1券" + id, useChannel);
        CouponDefinitionPOWithBLOBs po = definitionMapper.selectByPrimaryKey(id);
        po.setBatchSendCodeDetail(DETAIL.incrementAndGet());
        return po;
    }

    /** A manual task (company 1, brand 101) with no counts yet. */
    void manual(long id, String memberCondition, Integer singleEmpBindNum) {
        jdbc.update("delete from t_coupon_manual where coupon_manual_id = ?", id);
        jdbc.update("insert into t_coupon_manual (coupon_manual_id, sys_company_id, sys_brand_id, empower_brand_id, task_name,"
                + " batch_num, coupon_definition_id, member_condition, single_emp_bind_num, task_status, create_date)"
                + " values (?, 1, 101, 101, 'S1 task', ?, ?, ?, ?, 30, now())", id, "S1B" + id, String.valueOf(id),
                memberCondition, singleEmpBindNum);
    }

    /** A batch send record of the given business type whose business is manual task id. */
    CouponBatchSendRecordPO batch(long id, String bizType) {
        jdbc.update("delete from t_coupon_batch_send_record where coupon_batch_send_record_id = ?", id);
        jdbc.update("insert into t_coupon_batch_send_record (coupon_batch_send_record_id, sys_company_id, sys_brand_id, brand_code,"
                + " batch_send_code, biz_type, biz_code, create_date) values (?, 1, 101, 'B101', ?, ?, ?, now())",
                id, "S1BS" + id, bizType, String.valueOf(id));
        CouponBatchSendRecordPO po = new CouponBatchSendRecordPO();
        po.setCouponBatchSendRecordId(id);
        po.setSysCompanyId(1L);
        po.setSysBrandId(101L);
        po.setBrandCode("B101");
        po.setBatchSendCode("S1BS" + id);
        po.setBizType(bizType);
        po.setBizCode(String.valueOf(id));
        po.setSendNum(0);
        return po;
    }

    /** A request of business type/id to peer members of brand 101 (M0001.. with their phone, cards and ERP ids). */
    SendCouponBatchRequestVO request(String businessType, long businessId, CouponDefinitionPOWithBLOBs def, String... memberCodes) {
        SendCouponBatchRequestVO vo = new SendCouponBatchRequestVO();
        vo.setSysCompanyId(1L);
        vo.setSysBrandId(101L);
        vo.setBusinessType(businessType);
        vo.setBusinessId(businessId);
        vo.setBusinessName("S1 send");
        vo.setCouponManualId(businessId);
        vo.setBatchSendCode("S1BS" + businessId);
        vo.setBatchSendCodeDetail(def.getBatchSendCodeDetail());
        vo.setCouponDefinitionId(def.getCouponDefinitionId());
        vo.setTotalNumber(memberCodes.length);
        List<MemberInfoSimpleVO> members = new ArrayList<>();
        for (String code : memberCodes) {
            MemberInfoSimpleVO m = new MemberInfoSimpleVO();
            String n = code.substring(code.length() - 1);
            m.setMemberCode(code);
            m.setPhone("1380000000" + n);
            m.setOfflineCardNo("E101-000" + n);
            m.setErpId("ERP-101-000" + n);
            members.add(m);
        }
        vo.setMemberListManual(members);
        return vo;
    }

    /** The body MQSendCouponService sends: each part as a JSON string. */
    static JSONObject body(CouponDefinitionPOWithBLOBs def, SendCouponBatchRequestVO req, CouponBatchSendRecordPO batch) {
        JSONObject body = new JSONObject();
        body.put("definitionPO", JSON.toJSONString(def));
        body.put("requestVO", JSON.toJSONString(req));
        body.put("batchPO", JSON.toJSONString(batch));
        return body;
    }

    void publish(String topic, String tag, Object body) {
        rocketMQTemplate.send(new Destination(topic, tag, null), body);
    }

    List<String> codes(long definitionId) {
        return jdbc.queryForList("select coupon_code from t_coupon_entity where coupon_definition_id = ? order by coupon_entity_id",
                String.class, String.valueOf(definitionId));
    }

    int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /** The payloads the peer stand-in recorded under name (all names when null) that mention text. */
    List<String> recorded(String name, String text) {
        List<String> out = new ArrayList<>();
        String url = "http://127.0.0.1:9100/_recorded" + (name == null ? "" : "?name=" + name);
        for (Object entry : JSON.parseArray(rest.getForObject(url, String.class))) {
            String payload = JSON.toJSONString(((JSONObject) entry).get("payload"));
            if (payload.contains(text)) {
                out.add(payload);
            }
        }
        return out;
    }
}
