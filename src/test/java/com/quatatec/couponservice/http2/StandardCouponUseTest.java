/*
 * Tests the standard coupon-use endpoint. A success marks the coupon used in t_coupon_entity,
 * storing store, order, amount and time, and sends notices that are recorded under their feign
 * method names. A failure answers code 1 with a message and leaves the row untouched. coupon()
 * rebuilds definition 12101 and one entity on each call, and use() posts a fixed request for store
 * S1002 with an order number built from the coupon code.
 */
package com.quatatec.couponservice.http2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponservice.ServiceTestBase;
import com.quatatec.utils.responseinfo.ResponseData;

/** H10 POST /standardCouponRpc/couponUse. */
class StandardCouponUseTest extends ServiceTestBase {

    /** A money coupon of definition 12101 (offline channel) owned by member H2M12001 (brand B101, company 1). */
    private void coupon(long id, String code, int status) {
        // Definition 12101 is deleted and reinserted on every call, so several coupons in one test
        // share one definition row.
        jdbc.update("DELETE FROM t_coupon_entity WHERE coupon_entity_id = ?", id);
        jdbc.update("DELETE FROM t_coupon_definition WHERE coupon_definition_id = 12101");
        jdbc.update("INSERT INTO t_coupon_definition (coupon_definition_id, sys_company_id, sys_brand_id, coupon_name, preferential_type, money, use_channel, min_consume, appliance_commodity_type, appliance_store_type)"
                + " VALUES (12101, 1, 101, 'H2 use 20', 1, 20, 2, 0, 1, 1)");
        // is_use is true only for status 30, matching the used state.
        jdbc.update("INSERT INTO t_coupon_entity (coupon_entity_id, coupon_code, sys_company_id, sys_brand_id, brand_code, coupon_definition_id, member_code, coupon_name, preferential_type, money,"
                + " valid_date_start, valid_date_end, coupon_status, is_use, create_date) VALUES (?, ?, 1, 101, 'B101', '12101', 'H2M12001', 'H2 use 20', 1, 20, '2024-01-01', '2099-12-31', ?, ?, NOW())",
                id, code, status, status == 30);
    }

    private ResponseData<String> use(String brandCode, String couponCode) {
        Map<String, Object> body = new HashMap<>();
        body.put("sysCompanyId", 1);
        body.put("brandCode", brandCode);
        body.put("couponCode", couponCode);
        body.put("storeCode", "S1002");
        // Building the order number from the coupon code lets each written use_business_code be
        // checked per coupon.
        body.put("orderNo", "H2ORD-" + couponCode);
        // Sent as 128.5 and checked below against 128.50 with compareTo, because BigDecimal.equals
        // also compares scale.
        body.put("orderAmount", 128.5);
        body.put("useTime", "2024-06-01 12:30:00");
        return post("/standardCouponRpc/couponUse", body, STRING_ANSWER);
    }

    @Test
    void h10UseMarksTheCouponUsedAndSendsTheNotices() {
        coupon(12101, "H2U12101", 20);
        ResponseData<String> answer = use("B101", "H2U12101");
        assertEquals(0, answer.getCode());
        assertEquals("核销成功", answer.getMessage());
        assertEquals("H2U12101", answer.getData());

        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM t_coupon_entity WHERE coupon_entity_id = 12101");
        assertEquals(30, ((Number) row.get("coupon_status")).intValue());
        assertEquals(Boolean.TRUE, row.get("is_use"));
        // Store code S1002 is stored as store id 1002.
        assertEquals(1002L, ((Number) row.get("use_store_id")).longValue());
        assertEquals("H2ORD-H2U12101", row.get("use_business_code"));
        assertEquals(0, new BigDecimal("128.50").compareTo((BigDecimal) row.get("use_business_amount")));
        // The time is matched in a query against the request's string instead of reading the
        // column's Java type.
        assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM t_coupon_entity WHERE coupon_entity_id = 12101 AND use_time = '2024-06-01 12:30:00'", Integer.class));

        // Each notice is looked up among calls recorded for the named feign method that carry the
        // coupon code.
        assertFalse(recorded("ThirdBusinessServiceFeign.asyn", "H2U12101").isEmpty());
        assertFalse(recorded("WeChatAppletSubscribeMessageServiceFeign.couponUse", "H2U12101").isEmpty());
        assertFalse(recorded("StandardMessageSmsFeign.sendSingleMessage", "H2U12101").isEmpty());
        // the notice carries the use just written, not the entity as read before it
        JSONObject notice = recorded("WechatCouponServiceFeign.couponUse", "H2U12101").get(0);
        assertEquals("H2ORD-H2U12101", notice.getString("orderNo"));
        // useTime goes out as a number, although the request sent it as a string.
        assertTrue(notice.get("useTime") instanceof Number, notice.toString());
        assertEquals("13912000001", notice.getString("memberPhone"));
    }

    /** Company 90003 syncs offline coupon uses to the external member system; a member it has no data of. */
    @Test
    void useStandsWhenTheMemberToSyncHasNoData() {
        // Uses the name/value overload: company 90003, brand 90301 and the offline channel 2.
        definition(24101, "sys_company_id", 90003, "sys_brand_id", 90301, "use_channel", 2);
        jdbc.update("DELETE FROM t_coupon_entity WHERE coupon_entity_id = 24101");
        jdbc.update("INSERT INTO t_coupon_entity (coupon_entity_id, coupon_code, sys_company_id, sys_brand_id, coupon_definition_id, member_code, preferential_type, money,"
                + " valid_date_start, valid_date_end, coupon_status, is_use, create_date) VALUES (24101, 'H2U24101', 90003, 90301, '24101', 'H2M24999', 1, 10, '2024-01-01', '2099-12-31', 20, 0, NOW())");
        // Only company, brand and coupon code are sent, with no store, order or time.
        Map<String, Object> body = new HashMap<>();
        body.put("sysCompanyId", 90003);
        body.put("brandCode", "B90301");
        body.put("couponCode", "H2U24101");
        ResponseData<String> answer = post("/standardCouponRpc/couponUse", body, STRING_ANSWER);
        assertEquals("核销成功", answer.getMessage());
        // The use still completes and the status becomes 30.
        assertEquals(30, status("H2U24101"));
    }

    @Test
    void unknownUsedExpiredOrBlankAnswerFailedAndWriteNothing() {
        // Statuses 30 and 25 give the used and expired answers; 12104 is usable and serves the
        // blank-brand case, so only the blank field can fail it.
        coupon(12102, "H2U12102", 30);
        coupon(12103, "H2U12103", 25);
        coupon(12104, "H2U12104", 20);
        String[][] cases = {
            {"B101", "H2U12199", "券号:H2U12199,在线上不存在，核销失败"},
            {"B101", "H2U12102", "券号:H2U12102,已被核销,核销失败"},
            {"B101", "H2U12103", "券号:H2U12103,已过期"},
            {"", "H2U12104", "brandCode不能为空"},
            {"B101", "", "couponCode不能为空"},
        };
        for (String[] c : cases) {
            ResponseData<String> answer = use(c[0], c[1]);
            assertEquals(1, answer.getCode(), c[2]);
            assertEquals(c[2], answer.getMessage());
        }
        // The IN query counts a row only if its use_business_code is still null, so three rows in
        // id order, 30, 25, 20, show that nothing was written.
        assertEquals(Arrays.asList(30, 25, 20), jdbc.queryForList("SELECT coupon_status FROM t_coupon_entity WHERE coupon_entity_id IN (12102, 12103, 12104)"
                + " AND use_business_code IS NULL ORDER BY coupon_entity_id", Integer.class));
    }
}
