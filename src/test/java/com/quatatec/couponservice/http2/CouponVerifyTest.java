/*
 * Tests two coupon-verify endpoints. verifyCouponRules judges one coupon against an order and
 * answers type 1 when usable, 2 with the broken rule in reason, or 0 when the code is unknown.
 * mbrAvailableCouponList pages a member's coupons from the search index, each marked with an
 * availableType. The helpers work in a set order: definition seeds a definition row, coupon copies
 * its fields into an entity for member H2M12001, index mirrors that entity into the index, and
 * order builds the request for store S1002.
 */
package com.quatatec.couponservice.http2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.couponservice.ServiceTestBase;
import com.quatatec.utils.responseinfo.ResponseData;

/** H11 POST /couponVerify/verifyCouponRules, H12 POST /couponVerify/mbrAvailableCouponList. */
class CouponVerifyTest extends ServiceTestBase {

    /** Definition id with its columns (preferential_type, money, discount, min_consume, min/max_commodity_num, commodity type, store type, store whitelist, offline_prd_code). */
    private void definition(long id, int type, Object money, Object discount, int minConsume, Integer minNum, Integer maxNum, int commodityType, int storeType, String storeWhitelist, String prdCode) {
        // Passes the columns to the other definition overload as name, value pairs, with
        // use_channel fixed at 3 and is_superposition at 0 for every definition made this way.
        definition(id, "preferential_type", type, "money", money, "discount", discount, "use_channel", 3, "min_consume", minConsume,
                "min_commodity_num", minNum, "max_commodity_num", maxNum, "appliance_commodity_type", commodityType, "appliance_store_type", storeType,
                "store_whitelist", storeWhitelist, "offline_prd_code", prdCode, "is_superposition", 0);
    }

    /** Coupon id/code of member H2M12001 on definition definitionId, with its status. */
    private void coupon(long id, String code, long definitionId, int status) {
        // Deleting by id first lets a rerun insert the same id again.
        jdbc.update("DELETE FROM t_coupon_entity WHERE coupon_entity_id = ?", id);
        // The row is selected from t_coupon_definition, so definition must run first for that id;
        // without a definition row nothing is inserted. is_use is true exactly when status is 30,
        // and the definition id is stored as a string.
        jdbc.update("INSERT INTO t_coupon_entity (coupon_entity_id, coupon_code, sys_company_id, sys_brand_id, coupon_definition_id, member_code, preferential_type, money, discount,"
                + " valid_date_start, valid_date_end, coupon_status, is_use, create_date) SELECT ?, ?, 1, 101, ?, 'H2M12001', preferential_type, money, discount, '2024-01-01', '2099-12-31', ?, ?, NOW()"
                + " FROM t_coupon_definition WHERE coupon_definition_id = ?", id, code, String.valueOf(definitionId), status, status == 30, definitionId);
    }

    /** An order of store S1002 by erpId with one line of 100 (SKU-1001-M, year 2024) per item. */
    private static Map<String, Object> order(String erpId, int money, int items) {
        // orderMoney and orderNumber are set as given, not summed from the lines, so a test can
        // send 99 with 2 lines of 100.
        Map<String, Object> info = new HashMap<>();
        info.put("erpId", erpId);
        info.put("orderMoney", money);
        info.put("orderNumber", items);
        info.put("storeCode", "S1002");
        // Each line is one unit of goods P1001, SKU-1001-M, at 100.
        List<Map<String, Object>> lines = new ArrayList<>();
        for (int i = 0; i < items; i++) {
            Map<String, Object> line = new HashMap<>();
            line.put("goodsCode", "P1001");
            line.put("skuCode", "SKU-1001-M");
            line.put("goodsMoney", 100);
            line.put("goodsNumber", "1");
            line.put("goodsRebate", "1");
            line.put("money", 100);
            lines.add(line);
        }
        Map<String, Object> body = new HashMap<>();
        // The same maps go under both the PO key names and the plain ones; available removes the
        // PO pair.
        body.put("orderInfoPO", info);
        body.put("orderInfo", info);
        body.put("orderDetailInfoPOList", lines);
        body.put("orderDetailInfo", lines);
        return body;
    }

    private JsonNode verify(String code, Map<String, Object> order) {
        // Adds couponCode into the caller's map, so the order map is changed by this call.
        order.put("couponCode", code);
        ResponseData<JsonNode> answer = post("/couponVerify/verifyCouponRules", order, JSON_ANSWER);
        // A failed rule still answers code 0; the verdict is in the data's type and reason.
        assertEquals(0, answer.getCode());
        return answer.getData();
    }

    @Test
    void h11UsableCouponsAnswerTypeOneWithTheirTerms() {
        // Definition 12201 takes 9.9 off, needs a spend of 100, and allows 1 to 3 items; an order
        // of 200 with 2 items meets all of these.
        definition(12201, 1, 9.9, null, 100, 1, 3, 1, 1, null, null);
        // A discount of 8.5 with no minimum and no item limits; the answer gives it as 0.85.
        definition(12202, 2, null, 8.5, 0, null, null, 1, 1, null, null);
        coupon(12201, "H2V12201", 12201, 20);
        coupon(12202, "H2V12202", 12202, 20);

        JsonNode money = verify("H2V12201", order("H2ERP12001", 200, 2));
        assertEquals("1", money.get("type").asText(), money.toString());
        assertEquals("1", money.get("couponType").asText());
        assertEquals(9.9, money.get("money").asDouble());
        // minMoney echoes min_consume 100 from the definition.
        assertEquals(100.0, money.get("minMoney").asDouble());
        assertEquals(12201, money.get("couponDefinitionId").asLong());

        JsonNode discount = verify("H2V12202", order("H2ERP12001", 100, 1));
        assertEquals("1", discount.get("type").asText(), discount.toString());
        assertEquals(0.85, discount.get("discount").asDouble());
    }

    @Test
    void h11FailedRulesAreNamed() {
        // Requires a spend of 100 and 2 to 3 items; coupon 12204 uses the same definition but has
        // status 30.
        definition(12203, 1, 5, null, 100, 2, 3, 1, 1, null, null);
        coupon(12203, "H2V12203", 12203, 20);
        coupon(12204, "H2V12204", 12203, 30);

        // H2V12299 has no row, so the type is 0 rather than 2.
        JsonNode unknown = verify("H2V12299", order("H2ERP12001", 200, 2));
        assertEquals("0", unknown.get("type").asText());
        assertEquals("此优惠券不存在", unknown.get("reason").asText());

        // Each case breaks one rule: 99 is below 100, 1 item is below 2, 4 items are above 3, erp
        // id H2ERP99999 is not the owner's, and H2V12204 is already used.
        Object[][] cases = {
            {"H2V12203", order("H2ERP12001", 99, 2), "此优惠券不符合最低消费金额"},
            {"H2V12203", order("H2ERP12001", 100, 1), "此优惠券不符合商品数量最低限制"},
            {"H2V12203", order("H2ERP12001", 400, 4), "此优惠券不符合商品数量最高限制"},
            {"H2V12203", order("H2ERP99999", 200, 2), "此优惠券只限本人使用"},
            {"H2V12204", order("H2ERP12001", 200, 2), "此优惠券已核销"},
        };
        for (Object[] c : cases) {
            @SuppressWarnings("unchecked")
            JsonNode result = verify((String) c[0], (Map<String, Object>) c[1]);
            assertEquals("2", result.get("type").asText(), result.toString());
            assertEquals(c[2], result.get("reason").asText());
        }
        // 300 with 3 items sits exactly on the upper item limit and still passes, so the limit is
        // inclusive.
        assertEquals("1", verify("H2V12203", order("H2ERP12001", 300, 3)).get("type").asText());
    }

    @Test
    void h11GoodsOnTheSingleAndCompoundWhitelistsAreUsable() {
        // Commodity type 2 with P1001 on both whitelists, and every line of the order is P1001.
        definition(24201, "use_channel", 3, "min_consume", 0, "appliance_commodity_type", 2, "appliance_store_type", 1,
                "commodity_whitelist", "P1001", "commodity_compound_whitelist", "P1001", "is_superposition", 0);
        coupon(24201, "H2V24201", 24201, 20);
        JsonNode result = verify("H2V24201", order("H2ERP12001", 100, 1));
        assertEquals("1", result.get("type").asText(), result.toString());
    }

    /**
     * Writes the coupon document with refresh=true so the list endpoint finds it at once; valid is
     * true for every document.
     */
    private void index(long id, String code) {
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("id", String.valueOf(id));
        doc.put("couponEntityId", id);
        doc.put("couponCode", code);
        doc.put("valid", true);
        doc.put("sysCompanyId", 1);
        doc.put("sysBrandId", 101);
        doc.put("memberCode", "H2M12001");
        rest.put("http://127.0.0.1:9200/coupon_entity_info/coupon_entity_info/" + id + "?refresh=true", doc);
    }

    /**
     * Starts from a one-line order of 300 with no erpId and drops the PO keys, so only orderInfo
     * and orderDetailInfo go out with the brand, phone, type and paging.
     */
    private ResponseData<JsonNode> available(String brandCode, String phone, String type, Integer pageNo, Integer pageSize) {
        Map<String, Object> body = order(null, 300, 1);
        body.remove("orderInfoPO");
        body.remove("orderDetailInfoPOList");
        body.put("brandCode", brandCode);
        body.put("phone", phone);
        body.put("availableType", type);
        body.put("pageNo", pageNo);
        body.put("pageSize", pageSize);
        return post("/couponVerify/mbrAvailableCouponList", body, JSON_ANSWER);
    }

    @Test
    void h12MemberCouponsFromTheIndexCarryAvailability() {
        // 12301 has no store or goods limits.
        definition(12301, 1, 10, null, 0, null, null, 1, 1, null, null);
        definition(12302, 1, 10, null, 0, null, null, 1, 2, "ON1002", null);   // only in store S1002 (online ON1002)
        definition(12303, 1, 10, null, 0, null, null, 2, 1, null, "[{\"prdParentName\":\"年份\",\"str\":\"2023\"}]"); // only goods of 2023
        // 12304 reuses definition 12301 with status 30, so it is listed but not usable.
        for (long id = 12301; id <= 12304; id++) {
            coupon(id, "H2A" + id, id == 12304 ? 12301 : id, id == 12304 ? 30 : 20);
            index(id, "H2A" + id);
        }

        // An empty type asks for every coupon: all four on page 1.
        JsonNode all = available("B101", "13912000001", "", 1, 10).getData();
        assertEquals(1, all.get("pageNum").asInt());
        assertEquals(4, all.get("total").asInt());
        Map<String, String> types = new LinkedHashMap<>();
        all.get("list").forEach(c -> types.put(c.get("couponCode").asText(), c.get("availableType").asText()));
        Map<String, String> expected = new LinkedHashMap<>();
        // Map equality ignores insertion order, so this checks each code's type, not the order of
        // the list.
        expected.put("H2A12304", "2");
        expected.put("H2A12303", "2");
        expected.put("H2A12302", "1");
        expected.put("H2A12301", "1");
        assertEquals(expected, types);

        // Type "1" keeps the two usable coupons; page 2 with size 1 gives the second of them,
        // H2A12301.
        JsonNode usable = available("B101", "13912000001", "1", 2, 1).getData();
        assertEquals(2, usable.get("pageNum").asInt());
        assertEquals(2, usable.get("total").asInt());
        assertEquals("H2A12301", usable.get("list").get(0).get("couponCode").asText());
        assertEquals("1", usable.get("list").get(0).get("availableType").asText());
    }

    @Test
    void h12UnknownBrandOrMemberAnswersDataNotExists() {
        // An unknown brand answers 1004 and puts the brand code in the message.
        ResponseData<JsonNode> brand = available("H2B99", "13912000001", "", null, null);
        assertEquals(1004, brand.getCode());
        assertTrue(brand.getMessage().contains("H2B99"), brand.getMessage());
        // A known brand with an unmatched phone answers 1004 with its own message.
        ResponseData<JsonNode> member = available("B101", "13912099999", "", null, null);
        assertEquals(Arrays.asList(1004, "会员不存在"), Arrays.asList(member.getCode(), member.getMessage()));
    }
}
