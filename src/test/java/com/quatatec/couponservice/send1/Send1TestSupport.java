package com.quatatec.couponservice.send1;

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
 * Data of lane send1 (ids 13000-13999, codes "S1..."): coupon definitions of company 1 / brand 101 and the requests
 * of quatatec_topic_send_coupon1.
 */
abstract class Send1TestSupport extends ServiceTestBase {

    static final String TOPIC = "quatatec_topic_send_coupon1";
    /** Unique per run, so the duplicate-send keys in Redis of an earlier run do not match. */
    private static final AtomicLong DETAIL = new AtomicLong(System.currentTimeMillis());

    @Autowired
    CouponDefinitionPOMapper definitionMapper;

    /** A fresh definition of the channel (see ServiceTestBase) and no coupons of it; read back as the producers send it. */
    CouponDefinitionPOWithBLOBs definition(long id, int useChannel) {
        jdbc.update("delete from t_coupon_entity where coupon_definition_id = ?", String.valueOf(id));
        definition(id, "use_channel", useChannel);
        CouponDefinitionPOWithBLOBs po = definitionMapper.selectByPrimaryKey(id);
        po.setBatchSendCodeDetail(DETAIL.incrementAndGet());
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
        vo.setBatchSendCode("BS" + businessId);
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

    List<String> codes(long definitionId) {
        return jdbc.queryForList("select coupon_code from t_coupon_entity where coupon_definition_id = ? order by coupon_entity_id",
                String.class, String.valueOf(definitionId));
    }
}
