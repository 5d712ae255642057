/*
 * Publishes member register and bind events and checks that coupons held for another member code
 * in t_coupon_difindustry_send_detail are taken over by the new member. held() writes each held
 * row with a JSON snapshot of the coupon, either pointing at a stored coupon entity or at none.
 * The register test uses one row of each kind, and the bind test uses one row without an entity.
 * The assertions then read the detail row, t_coupon_entity, and the recorded connector and WeChat
 * calls.
 */
package com.quatatec.couponservice.send2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Q6 public_pro_member_register_message and Q7 public_pro_member_bind_message: a member who registers in (or binds to)
 * a brand takes over the cross-industry coupons that were held for the same person (same phone) in the other brand.
 */
class MemberHandoverTopicTest extends Send2TestSupport {

    /**
     * Reads the three columns the handover changes, keyed by coupon code.
     */
    private static final String DETAIL = "select coupon_entity_id, member_code, send_fail_reason from t_coupon_difindustry_send_detail where coupon_code = ?";

    /** A placeholder never stored as a coupon is inserted and synced offline; a stored unused one is reassigned. */
    @Test
    void q6RegisterHandsOverHeldCoupons() throws Exception {
        definition(14031, 1, 2, 2);
        definition(14032, 1, 2, 1);
        // The code helper is called twice, so fresh and stored are distinct codes.
        String fresh = code("R"), stored = code("R");
        held(fresh, 14031, null, "S2M14001", 102);
        // stored points at an entity made for member '1', so the handover must reassign that
        // entity instead of making a second one.
        held(stored, 14032, entity(stored, 14032, "1").getCouponEntityId(), "S2M14001", 102);
        // A register event for S2M14002 in brand 102, which is the source brand of both held rows.
        publish("public_pro_member_register_message", null, "{\"sysCompanyId\":1,\"brandId\":102,\"memberCode\":\"S2M14002\"}");

        // Both rows must end under S2M14002 with the reason cleared, where held() wrote '5'.
        assertTrue(await(30, () -> count("select count(*) from t_coupon_difindustry_send_detail where coupon_code in (?, ?)"
                + " and member_code = 'S2M14002' and send_fail_reason is null", fresh, stored) == 2));
        // For fresh, the detail row must now point at the entity newly made for S2M14002.
        Map<String, Object> detail = jdbc.queryForMap(DETAIL, fresh);
        assertEquals(jdbc.queryForObject("select coupon_entity_id from t_coupon_entity where coupon_code = ? and member_code = 'S2M14002'",
                Long.class, fresh), ((Number) detail.get("coupon_entity_id")).longValue());
        assertEquals("S2M14002", jdbc.queryForObject("select member_code from t_coupon_entity where coupon_code = ?", String.class, stored));
        // Still a single entity for stored, so it was reassigned rather than copied.
        assertEquals(1, count("select count(*) from t_coupon_entity where coupon_code = ?", stored));
        assertTrue(await(30, () -> !recorded("ConnectorServiceFeign.batchcouponsync", fresh).isEmpty()));
        JSONObject pushed = (JSONObject) recorded("ConnectorServiceFeign.batchcouponsync", fresh).get(0).getJSONArray("list").get(0);
        // The offline push carries the offline card S2E14002 as memberCode, not the member code.
        assertEquals("S2E14002", pushed.getString("memberCode"));
        assertTrue(await(30, () -> !recorded("WechatCouponServiceFeign.couponReceive", stored).isEmpty()));
        // stored gets the arrival notice but no batch sync.
        assertTrue(recorded("ConnectorServiceFeign.batchcouponsync", stored).isEmpty());
    }

    @Test
    void q7BindHandsOverHeldCoupon() throws Exception {
        // Bind to brand 101 with a phone; the held row names 101 as its source brand and S2M14002
        // as its holder.
        definition(14031, 1, 2, 2);
        String fresh = code("B");
        held(fresh, 14031, null, "S2M14002", 101);
        publish("public_pro_member_bind_message", null, "{\"sysCompanyId\":1,\"brandId\":101,\"memberCode\":\"S2M14001\",\"phone\":\"13914000001\"}");

        // The entity may appear before the detail row is linked to it, so the link gets its own
        // wait.
        assertTrue(await(30, () -> count("select count(*) from t_coupon_entity where coupon_code = ? and member_code = 'S2M14001'", fresh) == 1));
        assertTrue(await(10, () -> jdbc.queryForMap(DETAIL, fresh).get("coupon_entity_id") != null));
        Map<String, Object> detail = jdbc.queryForMap(DETAIL, fresh);
        assertEquals("S2M14001", detail.get("member_code"));
        // The reason '5' written by held() is cleared.
        assertNull(detail.get("send_fail_reason"));
    }

    /** A coupon held for sendMemberCode in brand 101 until the person joins sourceBrand: the row the cross-industry send leaves. */
    private void held(String code, long definitionId, Long entityId, String sendMemberCode, long sourceBrand) {
        // The snapshot holds the coupon's fields before handover: member '1', brand 101, a 30-day
        // validity (30 × 86,400,000 ms) and business id 14200.
        JSONObject snapshot = new JSONObject();
        snapshot.put("couponCode", code);
        snapshot.put("couponDefinitionId", String.valueOf(definitionId));
        snapshot.put("memberCode", "1");
        snapshot.put("sysCompanyId", 1);
        snapshot.put("sysBrandId", 101);
        snapshot.put("couponName", "S2券" + definitionId);
        snapshot.put("money", 40);
        snapshot.put("couponStatus", 20);
        snapshot.put("bindStatus", 0);
        snapshot.put("isUse", false);
        snapshot.put("valid", true);
        snapshot.put("sendType", "20");
        snapshot.put("sendBusinessId", 14200);
        snapshot.put("validDateStart", System.currentTimeMillis());
        snapshot.put("validDateEnd", System.currentTimeMillis() + 30L * 86400000);
        // send_status 2 with reason '5' under task and business 14200; coupon_entity_id is null
        // when no entity was given.
        jdbc.update("insert into t_coupon_difindustry_send_detail (sys_company_id, sys_brand_id, source_brand_id, coupon_manual_id,"
                + " coupon_definition_id, coupon_code, coupon_entity_id, business_id, send_member_code, member_code, send_status,"
                + " send_fail_reason, valid, coupon_entity_json) values (1, 101, ?, 14200, ?, ?, ?, 14200, ?, '1', 2, '5', 1, ?)",
                sourceBrand, String.valueOf(definitionId), code, entityId, sendMemberCode, JSON.toJSONString(snapshot));
    }
}
