package com.quatatec.couponservice.http1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.couponservice.ServiceTestBase;
import com.quatatec.utils.responseinfo.ResponseData;

/** H8 selectCouponExpireMember, H9 selectDefaultExpireDay. Lane http1 data: company 11300, coupon codes "H1X...". */
class CouponExpireControllerTest extends ServiceTestBase {

    /** Unused coupons of H1M11001 and H1M11003 end within 3 days; used, already expired and later ones do not count. */
    @Test
    void h8SelectCouponExpireMemberPagesTheMembersWithExpiringCoupons() {
        // Clearing company 11300 first keeps the total of 2 exact, since rows left from an earlier
        // run would add members.
        jdbc.update("delete from t_coupon_entity where sys_company_id = 11300");
        // The fourth placeholder is an hour offset added to now(), so 24 ends a day from now and
        // -24 ended a day ago.
        String insert = "insert into t_coupon_entity (coupon_code, sys_company_id, sys_brand_id, coupon_definition_id, member_code, coupon_status,"
                + " valid_date_start, valid_date_end) values (?, 11300, 101, '11301', ?, ?, now(), date_add(now(), interval ? hour))";
        // Status 20 marks an unused coupon in these rows and 30 a used one. H1M11001 has two
        // qualifying coupons, yet the asserted total of 2 counts it as one member.
        jdbc.update(insert, "H1X1", "H1M11001", 20, 24);
        jdbc.update(insert, "H1X2", "H1M11001", 20, 48);
        jdbc.update(insert, "H1X3", "H1M11003", 20, 48);
        // 240 hours is 10 days, well past the 3-day window.
        jdbc.update(insert, "H1X4", "H1M11004", 20, 240);  // ends later
        jdbc.update(insert, "H1X5", "H1M11005", 30, 24);   // used
        jdbc.update(insert, "H1X6", "H1M11006", 20, -24);  // already ended
        HttpHeaders json = new HttpHeaders();
        json.setContentType(MediaType.APPLICATION_JSON);
        // Indexes the member document with refresh=true so a search finds it at once. The asserted
        // name "Sun Ba" comes from this document, and only H1M11001 is indexed here.
        rest.exchange("http://127.0.0.1:9200/members_info/members_info/h1-11001?refresh=true", HttpMethod.PUT, new HttpEntity<>(
                "{\"id\":\"h1-11001\",\"mbrMemberId\":11001,\"memberCode\":\"H1M11001\",\"sysCompanyId\":11300,\"brandId\":101,\"name\":\"Sun Ba\",\"phone\":\"13911000001\"}",
                json), String.class);

        // The list order is asserted as well: H1M11001 first, then H1M11003.
        JsonNode page = expiring(11300, 3).getData();
        assertEquals(2, page.get("total").asInt());
        assertEquals("H1M11001", page.get("list").get(0).get("memberCode").asText());
        assertEquals("Sun Ba", page.get("list").get(0).get("name").asText());
        assertEquals("H1M11003", page.get("list").get(1).get("memberCode").asText());

        // A negative day count gets code 1 and a message instead of an empty page.
        ResponseData<JsonNode> negative = expiring(11300, -1);
        assertEquals(1, negative.getCode());
        assertEquals("过期天数不能小于0", negative.getMessage());
    }

    /**
     * The day count goes into the body unchecked, so -1 is rejected only by the endpoint itself.
     */
    private ResponseData<JsonNode> expiring(long companyId, int days) {
        Map<String, Object> body = new HashMap<>();
        body.put("sysCompanyId", companyId);
        body.put("expireDay", days);
        return post("/couponExpireRpc/selectCouponExpireMember", body, JSON_ANSWER);
    }

    /** The brand's own setting wins over the company's; a brand without one gets the company's. */
    @Test
    void h9SelectDefaultExpireDayAnswersTheBrandOrCompanySetting() {
        // The null-brand row is the company-wide setting of 5 days, and the brand 11301 row sets 3
        // for that brand.
        jdbc.update("delete from t_msg_coupontime where sys_company_id = 11300");
        jdbc.update("insert into t_msg_coupontime (sys_company_id, sys_brand_id, expire_day) values (11300, null, 5), (11300, 11301, 3)");
        assertEquals(3, expireDay("sysCompanyId=11300&sysBrandId=11301").get("expireDay").asInt());
        // Brand 11302 has no row, so the answer falls back to the company row and its sysBrandId
        // stays null.
        JsonNode companyWide = expireDay("sysCompanyId=11300&sysBrandId=11302");
        assertEquals(5, companyWide.get("expireDay").asInt());
        assertTrue(companyWide.get("sysBrandId").isNull());
        // Company 11399 has no rows at all, so the data is null; this call bypasses expireDay, so
        // its code is not asserted.
        assertTrue(rest.exchange("/couponExpireRpc/selectDefaultExpireDay?sysCompanyId=11399", HttpMethod.GET, null, JSON_ANSWER).getBody().getData().isNull());
    }

    /**
     * The query string is appended as given; the helper asserts code 0 and returns only the data
     * node.
     */
    private JsonNode expireDay(String query) {
        ResponseData<JsonNode> answer = rest.exchange("/couponExpireRpc/selectDefaultExpireDay?" + query, HttpMethod.GET, null, JSON_ANSWER).getBody();
        assertEquals(0, answer.getCode());
        return answer.getData();
    }
}
