/*
 * Drives the Youzan coupon endpoints for shop kdtId 90001. They read a definition from Redis, list
 * a buyer's coupons and certificates, read one coupon, hand out a coupon waiting in Redis, use a
 * coupon in the background, and reverse a use. coupon() rebuilds definitions 12401 and 12402 and
 * copies one into an entity for member H2M12002, and body() puts kdtId into every request. Amounts
 * come back scaled: money 9.90 as 990 and discount 8.5 as 85.
 */
package com.quatatec.couponservice.http2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponservice.ServiceTestBase;
import com.quatatec.utils.responseinfo.ResponseData;

/** H15-H21 POST /youzan/coupon/...: Youzan shop kdtId 90001 (company 1, brand 101, store S1001), buyer yzo-h2-12002 (member H2M12002). */
class YouZanCouponTest extends ServiceTestBase {

    /**
     * Writes the same keys the service reads, so a test can seed or inspect the service's cache
     * directly.
     */
    @Autowired
    private RedisTemplate<Object, Object> redisTemplate;

    /** Coupon id/code of member H2M12002 on definition 12401 (money 9.90) or 12402 (discount 8.5). */
    private void coupon(long id, long definitionId, int status, String orderNo, String created) {
        // Both definitions are deleted and reinserted on every call, so the entity insert below
        // always finds its definition row.
        jdbc.update("DELETE FROM t_coupon_definition WHERE coupon_definition_id IN (12401, 12402)");
        jdbc.update("INSERT INTO t_coupon_definition (coupon_definition_id, sys_company_id, sys_brand_id, coupon_name, preferential_type, money, discount, use_channel)"
                + " VALUES (12401, 1, 101, 'H2 yz 9.90', 1, 9.90, NULL, 1), (12402, 1, 101, 'H2 yz 8.5', 2, NULL, 8.5, 1)");
        jdbc.update("DELETE FROM t_coupon_entity WHERE coupon_entity_id = ?", id);
        // The coupon code is "H2Y" plus the id, is_use is true only for status 30, and
        // use_business_code carries the order number of a used coupon.
        jdbc.update("INSERT INTO t_coupon_entity (coupon_entity_id, coupon_code, sys_company_id, sys_brand_id, coupon_definition_id, member_code, coupon_name, preferential_type, money, discount,"
                + " valid_date_start, valid_date_end, coupon_status, is_use, use_business_code, create_date) SELECT ?, ?, 1, 101, coupon_definition_id, 'H2M12002', coupon_name, preferential_type,"
                + " money, discount, '2024-01-01', '2099-12-31', ?, ?, ?, ? FROM t_coupon_definition WHERE coupon_definition_id = ?",
                id, "H2Y" + id, status, status == 30, orderNo, created, definitionId);
    }

    /**
     * Two unused coupons, one on each definition, plus 12403 already used by order H2YZ-12403;
     * each create time is a day after the previous one.
     */
    private void threeCoupons() {
        coupon(12401, 12401, 20, null, "2024-05-01 10:00:00");
        coupon(12402, 12402, 20, null, "2024-05-02 10:00:00");
        coupon(12403, 12401, 30, "H2YZ-12403", "2024-05-03 10:00:00");
    }

    /**
     * kdtId goes in first, so a pair named kdtId would replace it. Pairs are name then value, and
     * an odd count throws ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    private static Map<String, Object> body(Object... pairs) {
        Map<String, Object> body = new HashMap<>();
        body.put("kdtId", 90001);
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return body;
    }

    /** The coupons of a result list by id. */
    private static Map<Long, JsonNode> byId(JsonNode list) {
        // If two entries share an id, the later one replaces the earlier.
        Map<Long, JsonNode> out = new HashMap<>();
        list.forEach(c -> out.put(c.get("id").asLong(), c));
        return out;
    }

    @Test
    void h15DefinitionInfoIsReadFromItsRedisKey() {
        CouponDefinitionPOWithBLOBs definition = new CouponDefinitionPOWithBLOBs();
        definition.setCouponDefinitionId(12411L);
        definition.setCouponName("H2 yz cached");
        definition.setMoney(new BigDecimal("9.90"));
        // No t_coupon_definition row 12411 is written here, so the answer rests on this key alone.
        redisTemplate.opsForValue().set("coupon:yz:getCouponDefinition:couponDefinitionId:12411", definition);
        JsonNode data = post("/youzan/coupon/queryCouponDefinitionInfo", body("activityId", 12411), JSON_ANSWER).getData();
        assertEquals(12411, data.get("couponDefinitionId").asLong());
        assertEquals("H2 yz cached", data.get("couponName").asText());
        // Removes the key so it does not outlive the test.
        redisTemplate.delete("coupon:yz:getCouponDefinition:couponDefinitionId:12411");
    }

    @Test
    void h16AvailableCouponsAreTheUnusedOnesInFenAndTenths() {
        threeCoupons();
        ResponseData<JsonNode> answer = post("/youzan/coupon/queryCouponByYzOpenId", body("phone", "13912000002", "yzOpenId", "yzo-h2-12002"), JSON_ANSWER);
        assertEquals(0, answer.getCode());
        Map<Long, JsonNode> coupons = byId(answer.getData());
        // 12403 is used, so it is left out of the available coupons.
        assertFalse(coupons.containsKey(12403L));
        // Money 9.90 comes back as 990, and discount 8.5 comes back as 85.
        assertEquals(990, coupons.get(12401L).get("value").asLong());
        assertEquals(85, coupons.get(12402L).get("value").asLong());
        // preferentialMode echoes preferential_type 2 of the discount definition.
        assertEquals(2, coupons.get(12402L).get("preferentialMode").asInt());
        assertEquals(1, coupons.get(12401L).get("status").asInt());
        assertEquals("13912000002", coupons.get(12401L).get("phone").asText());
    }

    @Test
    void h17CertificatesFollowTheSearchStatus() {
        threeCoupons();
        // This answer is read as a raw JsonNode with the certificates under "result", not through
        // ResponseData; searchStatus 0 returns used and unused alike.
        JsonNode all = rest.postForObject("/youzan/coupon/queryCertificateByYzOpenId", body("phone", "13912000002", "yzOpenId", "yzo-h2-12002",
                "activityIds", new String[] {"12401", "12402"}, "searchStatus", 0, "pageNum", 1, "pageSize", 20), JsonNode.class).get("result");
        JsonNode used = byId(all).get(12403L);
        // A used certificate has status 2, and sentAt is the entity's create_date.
        assertEquals(2, used.get("status").asInt());
        assertEquals(990, used.get("value").asLong());
        assertEquals("H2Y12403", used.get("verifyCode").asText());
        assertEquals("2024-05-03 10:00:00", used.get("sentAt").asText());
        assertEquals(85, byId(all).get(12402L).get("value").asLong());

        // searchStatus 2 limited to activity 12401 returns used certificates only.
        JsonNode usedOnly = rest.postForObject("/youzan/coupon/queryCertificateByYzOpenId", body("phone", "13912000002", "yzOpenId", "yzo-h2-12002",
                "activityIds", new String[] {"12401"}, "searchStatus", 2, "pageNum", 1, "pageSize", 20), JsonNode.class).get("result");
        assertTrue(byId(usedOnly).containsKey(12403L));
        usedOnly.forEach(c -> assertEquals(2, c.get("status").asInt()));
        // only the coupons of the activities asked for, named by number
        assertEquals(Collections.singleton(12402L), byId(rest.postForObject("/youzan/coupon/queryCertificateByYzOpenId", body("phone", "13912000002",
                "yzOpenId", "yzo-h2-12002", "activityIds", new Object[] {12402}, "searchStatus", 0), JsonNode.class).get("result")).keySet());
    }

    @Test
    void h18CouponInfoOfTheShopsBrand() {
        threeCoupons();
        // The id is the entity id; yzOpenId comes back for member H2M12002.
        JsonNode data = post("/youzan/coupon/queryCouponInfo", body("id", 12401), JSON_ANSWER).getData();
        assertEquals(990, data.get("value").asLong());
        assertEquals("H2Y12401", data.get("verifyCode").asText());
        assertEquals("yzo-h2-12002", data.get("yzOpenId").asText());
        jdbc.update("DELETE FROM t_coupon_entity WHERE coupon_entity_id = 12499");   // an id other tests' rows can reach
        // An unknown id still answers code 0, with data whose id is null.
        ResponseData<JsonNode> unknown = post("/youzan/coupon/queryCouponInfo", body("id", 12499), JSON_ANSWER);
        assertEquals(0, unknown.getCode());
        assertTrue(unknown.getData().get("id").isNull());
    }

    @Test
    void h19SendCouponHandsOutTheWaitingCouponOnce() {
        CouponEntityPO waiting = new CouponEntityPO();
        waiting.setCouponEntityId(12406L);
        waiting.setMoney(new BigDecimal("9.90"));
        waiting.setCouponCode("H2Y12406");
        // The waiting coupon is stored under the phone's key; the endpoint answers with it and
        // removes the key.
        redisTemplate.opsForValue().set("coupon:yzSendCoupon:phone:H2-12406", waiting);
        JsonNode data = post("/youzan/coupon/sendCoupon", body("phone", "H2-12406"), JSON_ANSWER).getData();
        assertEquals(12406, data.get("id").asLong());
        assertEquals(990, data.get("value").asLong());
        assertEquals("H2Y12406", data.get("verifyCode").asText());
        assertTrue(data.get("success").asBoolean() && data.get("idempotentSuccess").asBoolean());
        assertFalse(redisTemplate.hasKey("coupon:yzSendCoupon:phone:H2-12406"));
        // A second call finds no key and answers 3001.
        assertEquals(3001, post("/youzan/coupon/sendCoupon", body("phone", "H2-12406"), JSON_ANSWER).getCode());
    }

    @Test
    void h20UseCouponAnswersAtOnceAndUsesInTheBackground() throws Exception {
        // An unused coupon on the money definition 12401.
        coupon(12404, 12401, 20, null, "2024-05-04 10:00:00");
        JsonNode data = post("/youzan/coupon/useCoupon", body("id", 12404, "orderNo", "H2YZ-12404", "orderSource", "youzan"), JSON_ANSWER).getData();
        assertTrue(data.get("verifySuccess").asBoolean());
        assertEquals("H2YZ-12404", data.get("orderNo").asText());
        // The use is written after the answer, so the row is polled until it shows status 30,
        // is_use, the order number and store 1001.
        assertTrue(await(30, () -> jdbc.queryForObject("SELECT COUNT(*) FROM t_coupon_entity WHERE coupon_entity_id = 12404 AND coupon_status = 30 AND is_use = 1"
                + " AND use_business_code = 'H2YZ-12404' AND use_store_id = 1001", Integer.class) == 1));
        // the member's notice carries the order just written
        assertTrue(await(30, () -> recorded("WechatCouponServiceFeign.couponUse", "H2YZ-12404").stream()
                .anyMatch(p -> "H2Y12404".equals(p.getString("couponCode")) && "H2YZ-12404".equals(p.getString("orderNo")))));
    }

    @Test
    void h21ReversalUndoesTheUseOfThatOrderOnly() {
        coupon(12405, 12401, 30, "H2YZ-12405", "2024-05-05 10:00:00");
        // Clears earlier reversal records so the count of 1 below holds on a rerun.
        jdbc.update("DELETE FROM t_coupon_reversql_record WHERE coupon_entity_id = 12405");
        // A different order number is refused with code 1, isSystemError set and that number in
        // errorMsg, and the status stays 30.
        ResponseData<JsonNode> other = post("/youzan/coupon/reversal", body("id", 12405, "orderNo", "H2YZ-OTHER", "yzOpenId", "yzo-h2-12002"), JSON_ANSWER);
        assertEquals(1, other.getCode());
        assertTrue(other.getData().get("isSystemError").asBoolean());
        assertTrue(other.getData().get("errorMsg").asText().contains("H2YZ-OTHER"), other.getData().toString());
        assertEquals(30, jdbc.queryForObject("SELECT coupon_status FROM t_coupon_entity WHERE coupon_entity_id = 12405", Integer.class));

        // The matching order sets the coupon back to 20 with is_use 0 and no order, and a reversal
        // record keeps the undone order number.
        ResponseData<JsonNode> right = post("/youzan/coupon/reversal", body("id", 12405, "orderNo", "H2YZ-12405", "yzOpenId", "yzo-h2-12002"), JSON_ANSWER);
        assertEquals(0, right.getCode());
        assertTrue(right.getData().get("success").asBoolean());
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM t_coupon_entity WHERE coupon_entity_id = 12405 AND coupon_status = 20 AND is_use = 0"
                + " AND use_business_code IS NULL", Integer.class));
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM t_coupon_reversql_record WHERE coupon_entity_id = 12405 AND use_business_code = 'H2YZ-12405'", Integer.class));
        // errorMsg is present as JSON null on success; textValue returns null for a non-text node.
        assertNull(right.getData().get("errorMsg").textValue());
    }
}
