/*
 * Drives the cross-industry coupon endpoints over HTTP and checks their effects in the database
 * through the inherited jdbc template. Each test first deletes and then inserts its own rows, so
 * reruns start from a known state. Calls that need a session send a token header whose session
 * JSON signIn has just written to Redis. The register test goes furthest: it seeds placeholder
 * detail rows and one existing entity, calls the endpoint, and then waits for follow-on feign
 * calls to be recorded.
 */
package com.quatatec.couponservice.http1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.couponservice.ServiceTestBase;
import com.quatatec.utils.responseinfo.ResponseData;

/**
 * H1 sygadd, H2 batchAdd, H3 selectPage, H4 selectCouponDifindustryPage, H5 registerSendDifindustryCoupon.
 * Lane http1 data: ids 11100-11199, codes "H1...", peer members H1M11001 (brand 101), H1M11002 (same phone, brand 102),
 * H1M11003 (brand 101, no other brand).
 */
class CouponDifindustryControllerTest extends ServiceTestBase {

    @Autowired
    private StringRedisTemplate redis;

    /**
     * Headers carrying the token written by signIn; the tests that call endpoints needing a
     * session send them.
     */
    private HttpHeaders signedIn;

    /**
     * Runs before each test and rewrites the session under token:h1-difindustry, for account 11100
     * in company 1 and brand 101, so the brand filters below see brand 101.
     */
    @BeforeEach
    void signIn() {
        redis.opsForValue().set("token:h1-difindustry", "{\"sysAccountId\":11100,\"sysCompanyId\":1,\"brandId\":101,\"name\":\"h1\"}");
        signedIn = new HttpHeaders();
        signedIn.set("token", "h1-difindustry");
    }

    /**
     * Request body for one coupon definition of company 1 and brand 101: money 9.90, valid from
     * 2024 through 2099, with the id supplied by the caller.
     */
    private static Map<String, Object> definition(long id, String name) {
        Map<String, Object> d = new HashMap<>();
        d.put("couponDefinitionId", id);
        d.put("sysCompanyId", 1);
        d.put("sysBrandId", 101);
        d.put("brandCode", "B101");
        d.put("couponName", name);
        d.put("preferentialType", 1);
        d.put("money", new BigDecimal("9.90"));
        d.put("couponDefinitionType", 1);
        d.put("useChannel", 1);
        d.put("validType", 1);
        d.put("validDateStart", "2024-01-01");
        d.put("validDateEnd", "2099-12-31");
        return d;
    }

    @Test
    void h1SygaddStoresTheDefinitionUnderTheGivenId() {
        jdbc.update("delete from t_coupon_definition where coupon_definition_id = 11101");
        // No session headers are sent here; only the HTTP status is checked before the row is read
        // back.
        assertEquals(HttpStatus.OK, rest.postForEntity("/couponDifindustry/sygadd", definition(11101, "H1 sygadd"), String.class).getStatusCode());
        Map<String, Object> row = jdbc.queryForMap("select coupon_name, money, use_channel from t_coupon_definition where coupon_definition_id = 11101");
        assertEquals("H1 sygadd", row.get("coupon_name"));
        // assertEquals uses BigDecimal.equals, which compares scale too, so the column must come
        // back as 9.90 and not 9.9.
        assertEquals(new BigDecimal("9.90"), row.get("money"));
    }

    @Test
    void h2BatchAddStoresTheOthersWhenOneIdIsRepeated() {
        jdbc.update("delete from t_coupon_definition where coupon_definition_id in (11102, 11103, 11104)");
        // Stores 11102 first, so the batch that follows carries one id that already exists.
        rest.postForEntity("/couponDifindustry/sygadd", definition(11102, "H1 first"), String.class);
        List<Map<String, Object>> batch = Arrays.asList(definition(11103, "H1 batch a"), definition(11102, "H1 repeated"), definition(11104, "H1 batch b"));
        assertEquals(HttpStatus.OK, rest.postForEntity("/couponDifindustry/batchAdd", batch, String.class).getStatusCode());
        // The repeated 11102 keeps its first name and does not stop 11103 and 11104 from being
        // stored; ordering by id fixes the order of the list.
        assertEquals(Arrays.asList("H1 first", "H1 batch a", "H1 batch b"), jdbc.queryForList(
                "select coupon_name from t_coupon_definition where coupon_definition_id in (11102, 11103, 11104) order by coupon_definition_id", String.class));
    }

    /** Rows sent by brand 101 (the account's) to H1M11001 (card H1C11001); only sent/failed rows of send type 3 (= "130") count. */
    @Test
    void h3SelectPageFiltersByCardAndSendTypeAndFillsPhoneAndBrand() {
        jdbc.update("delete from t_coupon_difindustry_send_detail where coupon_code like 'H1P%'");
        // All rows share sys_brand_id 101, source_brand_id 102 and definition 11101; each call
        // sets only the code, send type, member and send status.
        String insert = "insert into t_coupon_difindustry_send_detail (sys_company_id, sys_brand_id, source_brand_id, coupon_definition_id, coupon_code,"
                + " business_type, send_member_code, send_status, valid, create_date) values (1, 101, 102, '11101', ?, ?, ?, ?, 1, now())";
        // Send statuses 2 and 3 are the two states that count; H1P1 and H1P2 are the only rows
        // expected back.
        jdbc.update(insert, "H1P1", "130", "H1M11001", 2);
        jdbc.update(insert, "H1P2", "130", "H1M11001", 3);
        jdbc.update(insert, "H1P3", "100", "H1M11001", 2);   // other send type
        jdbc.update(insert, "H1P4", "130", "H1M11001", 0);   // pool row
        jdbc.update(insert, "H1P5", "130", "H1M11003", 2);   // other member

        // The card H1C11001 must resolve to member H1M11001; of the five rows only H1P1 and H1P2
        // pass the card, send type and status filters.
        JsonNode page = selectPage("H1C11001");
        assertEquals(2, page.get("total").asInt());
        for (JsonNode row : page.get("list")) {
            assertTrue(Arrays.asList("H1P1", "H1P2").contains(row.get("couponCode").asText()), row.toString());
            // Neither phone nor brand name is stored on a detail row, so both must be filled from
            // the member and brand data during paging.
            assertEquals("13911000001", row.get("sendMenberPhone").asText());
            assertEquals("Demo Kids", row.get("sourceBrandName").asText());
        }
        // a card number that matches no member lists nothing
        assertEquals(0, selectPage("H1C-UNKNOWN").get("total").asInt());
    }

    private JsonNode selectPage(String cardNo) {
        Map<String, Object> body = new HashMap<>();
        body.put("pageNumber", 1);
        // A page size of 500 brings every matching row back in one page, so total and list
        // describe the same rows.
        body.put("pageSize", 500);
        // Type 3 is the filter value that selects rows stored with business_type "130".
        body.put("typeList", Arrays.asList(3));
        body.put("sendCardNo", cardNo);
        ResponseData<JsonNode> answer = rest.exchange("/couponDifindustry/selectPage", HttpMethod.POST, new HttpEntity<>(body, signedIn), JSON_ANSWER).getBody();
        assertEquals(0, answer.getCode());
        return answer.getData();
    }

    @Test
    void h4SelectCouponDifindustryPageListsTheCompanysTasksByNameAndBatch() {
        jdbc.update("delete from t_coupon_definition where coupon_definition_id in (11111, 11112)");
        jdbc.update("delete from t_coupon_manual where coupon_manual_id in (11111, 11112)");
        // Two definitions whose names share the prefix "H1 page", paired below with two manual
        // tasks that empower brand 102.
        jdbc.update("insert into t_coupon_definition (coupon_definition_id, sys_company_id, sys_brand_id, coupon_name) values (11111, 1, 101, 'H1 page one'), (11112, 1, 101, 'H1 page two')");
        jdbc.update("insert into t_coupon_manual (coupon_manual_id, sys_company_id, sys_brand_id, empower_brand_id, batch_num, coupon_definition_id, member_count, success_count, task_status)"
                + " values (11111, 1, 101, 102, 'H1B11111', '11111', 100, 30, 40), (11112, 1, 101, 102, 'H1B11112', '11112', 10, 0, 40)");

        // The name filter "H1 page" matches both definitions.
        JsonNode page = get("/couponDifindustry/selectCouponDifindustryPage?couponDefinitionName=H1 page&pageNum=1&pageSize=10");
        assertEquals(2, page.get("total").asInt());
        JsonNode first = page.get("list").get(0);
        // The list comes back with task 11112 ahead of 11111.
        assertEquals(11112, first.get("manualId").asLong());
        JsonNode second = page.get("list").get(1);
        assertEquals("H1 page one", second.get("couponName").asText());
        assertEquals("H1B11111", second.get("batchNum").asText());
        assertEquals(100, second.get("totalQuantiy").asInt());
        // Surplus is member_count minus success_count: 100 - 30 = 70.
        assertEquals(70, second.get("surplusQuantiy").asInt());

        // Filtering by batch number alone, with no paging parameters, finds only task 11112.
        JsonNode byBatch = get("/couponDifindustry/selectCouponDifindustryPage?batchNum=H1B11112");
        assertEquals(1, byBatch.get("total").asInt());
        assertEquals(11112, byBatch.get("list").get(0).get("manualId").asLong());
    }

    /**
     * GETs with the session headers, asserts code 0 and returns the data node.
     */
    private JsonNode get(String url) {
        ResponseData<JsonNode> answer = rest.exchange(url, HttpMethod.GET, new HttpEntity<>(signedIn), JSON_ANSWER).getBody();
        assertEquals(0, answer.getCode());
        return answer.getData();
    }

    /**
     * Coupons sent by brand 102 to H1M11002 while the same person had no member in brand 101 wait as placeholder rows;
     * when H1M11001 registers in 101 one existing coupon is moved to the member and two are inserted (one online,
     * one offline definition), all detail rows point at their own entity, and the follow-on messages go out.
     */
    @Test
    void h5RegisterHandsOverOtherBrandCouponsAndSendsTheMessages() throws InterruptedException {
        // Makes new coupon codes for each run, because entity rows from earlier runs are not
        // deleted: the millis mod 100000000 is written in base 36 in upper case, so 12345678 gives
        // "7CLZI", never more than six characters.
        String run = Long.toString(System.currentTimeMillis() % 100000000L, 36).toUpperCase();
        String moved = "H1RM" + run;
        String online = "H1RN" + run;
        String offline = "H1RF" + run;
        jdbc.update("delete from t_coupon_definition where coupon_definition_id in (11121, 11122)");
        jdbc.update("delete from t_coupon_difindustry_send_detail where send_member_code = 'H1M11002'");
        // Two usable definitions of brand 101 with status 1; 11121 has use_channel 1 and 11122 has
        // use_channel 2, the online and offline cases.
        jdbc.update("insert into t_coupon_definition (coupon_definition_id, sys_company_id, sys_brand_id, brand_code, coupon_name, erp_coupon_definition_code,"
                + " preferential_type, money, coupon_definition_type, use_channel, valid_type, valid_date_start, valid_date_end, status) values"
                + " (11121, 1, 101, 'B101', 'H1 online', 'H1ERP11121', 1, 9.90, 1, 1, 1, '2024-01-01', '2099-12-31', 1),"
                + " (11122, 1, 101, 'B101', 'H1 offline', 'H1ERP11122', 1, 5.00, 1, 2, 1, '2024-01-01', '2099-12-31', 1)");
        // The coupon to be moved already exists as an entity, sent by brand 102 under send type
        // "130", with member_code '1' rather than a real member.
        jdbc.update("insert into t_coupon_entity (coupon_code, sys_company_id, sys_brand_id, send_brand_id, coupon_definition_id, member_code, coupon_status,"
                + " valid_date_start, valid_date_end, send_type, send_business_id) values (?, 1, 101, 102, '11121', '1', 20, now(), '2099-12-31', '130', 11120)", moved);
        // Kept so the test can show the entity is updated in place rather than created again.
        Long movedId = jdbc.queryForObject("select coupon_entity_id from t_coupon_entity where coupon_code = ?", Long.class, moved);
        // Only the moved coupon's detail row points at an entity; the other two have no entity yet
        // and must be created from their stored snapshots.
        placeholder(moved, "11121", movedId);
        placeholder(online, "11121", null);
        placeholder(offline, "11122", null);

        Map<String, Object> register = new HashMap<>();
        register.put("memberCode", "H1M11001");
        register.put("sysBrandId", 101);
        register.put("sysCompanyId", 1);
        ResponseData<Boolean> answer = post("/couponDifindustry/registerSendDifindustryCoupon", register, new ParameterizedTypeReference<ResponseData<Boolean>>() {
        });
        assertEquals(0, answer.getCode());
        assertTrue(answer.getData());

        // Each of the three coupons must end up owned by H1M11001, with its detail row linked to
        // that entity and its send_fail_reason cleared.
        for (String code : Arrays.asList(moved, online, offline)) {
            Map<String, Object> entity = jdbc.queryForMap("select coupon_entity_id, member_code from t_coupon_entity where coupon_code = ?", code);
            assertEquals("H1M11001", entity.get("member_code"), code);
            Map<String, Object> detail = jdbc.queryForMap("select coupon_entity_id, member_code, send_fail_reason from t_coupon_difindustry_send_detail where coupon_code = ?", code);
            assertEquals(entity.get("coupon_entity_id"), detail.get("coupon_entity_id"), code);
            assertEquals("H1M11001", detail.get("member_code"), code);
            assertEquals(null, detail.get("send_fail_reason"), code);
        }
        assertEquals(movedId, jdbc.queryForObject("select coupon_entity_id from t_coupon_entity where coupon_code = ?", Long.class, moved));
        // The messages go out after the call returns, so the test waits, up to the limit of 30
        // passed to await, for a subscribe message per online coupon and a batch sync for the
        // offline one; codes are quoted to match whole JSON string values.
        assertTrue(await(30, () -> !recorded("WeChatAppletSubscribeMessageServiceFeign.couponReceive", '"' + moved + '"').isEmpty()
                && !recorded("WeChatAppletSubscribeMessageServiceFeign.couponReceive", '"' + online + '"').isEmpty()
                && !recorded("ConnectorServiceFeign.batchcouponsync", '"' + offline + '"').isEmpty()), "member messages and the offline sync");

        // handed over once: a second registration finds nothing more; a member with no other-brand record gets false
        assertTrue(post("/couponDifindustry/registerSendDifindustryCoupon", register, new ParameterizedTypeReference<ResponseData<Boolean>>() {
        }).getData());
        assertEquals(3, jdbc.queryForObject("select count(*) from t_coupon_entity where coupon_code in (?, ?, ?)", Integer.class, moved, online, offline));
        // H1M11003 has no record in another brand, so the call succeeds with code 0 but answers
        // false.
        register.put("memberCode", "H1M11003");
        ResponseData<Boolean> none = post("/couponDifindustry/registerSendDifindustryCoupon", register, new ParameterizedTypeReference<ResponseData<Boolean>>() {
        });
        assertEquals(0, none.getCode());
        assertFalse(none.getData());
    }

    /**
     * Inserts a detail row owned by brand 102, with source brand 101, member '1', send status 2
     * and fail reason '5', that holds a JSON snapshot of the entity; entityId may be null when no
     * entity exists yet.
     */
    private void placeholder(String code, String definitionId, Long entityId) {
        String snapshot = "{\"couponCode\":\"" + code + "\",\"sysCompanyId\":1,\"sysBrandId\":101,\"brandCode\":\"B101\",\"sendBrandId\":102,"
                + "\"couponDefinitionId\":\"" + definitionId + "\",\"couponName\":\"H1\",\"money\":9.9,\"couponStatus\":20,\"isUse\":false,"
                + "\"isLock\":false,\"valid\":true,\"sendType\":\"130\",\"sendBusinessId\":11120,\"memberCode\":\"1\","
                + "\"validDateStart\":1700000000000,\"validDateEnd\":4102444800000}";
        jdbc.update("insert into t_coupon_difindustry_send_detail (sys_company_id, sys_brand_id, source_brand_id, coupon_definition_id, coupon_code,"
                + " coupon_entity_id, business_type, send_member_code, member_code, send_status, send_fail_reason, valid, create_date, coupon_entity_json)"
                + " values (1, 102, 101, ?, ?, ?, '130', 'H1M11002', '1', 2, '5', 1, now(), ?)", definitionId, code, entityId, snapshot);
    }
}
