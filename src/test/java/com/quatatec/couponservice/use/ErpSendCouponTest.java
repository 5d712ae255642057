/*
 * Checks the two ERP topics and the service behind them. A new ERP coupon is stored with send type
 * 140 and announced, and an existing coupon of that send type takes over the use data. A coupon of
 * another send type is left alone, and the same code sent twice in a row is refused. erpCoupon
 * builds the request for each case, and forget first removes the Redis repeat keys, since a key
 * from an earlier run would make the service refuse the code.
 */
package com.quatatec.couponservice.use;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.quatatec.couponfacade.models.vo.ErpSendCouponRequestVO;
import com.quatatec.couponservice.service.ErpSendCouponService;

import java.sql.Timestamp;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;

/** Q13 IPOS_COUPON, Q14 ALL_IPOS_COUPON: coupons issued by the ERP. */
class ErpSendCouponTest extends UseTestSupport {

    @Autowired
    ErpSendCouponService erpSendCouponService;
    @Autowired
    StringRedisTemplate redis;

    /** Forgets the repeat keys an earlier run left in Redis. */
    private void forget(String... codes) {
        for (String code : codes) {
            // The key combines company C001, brand B101 and the coupon code, the same parts that
            // the requests carry.
            redis.delete("coupon:biz:erpSendCoupon:KafkaConsumerErpSendCoupon-couponCode-C001-B101-" + code);
        }
    }

    /** An ERP coupon of definition UERP15301 for the member with ERP id ERP-101-0001 (M0001). */
    private ErpSendCouponRequestVO erpCoupon(String code, int isUse) {
        ErpSendCouponRequestVO vo = new ErpSendCouponRequestVO();
        vo.setOfflineCompanyCode("C001");
        vo.setBrandCode("B101");
        vo.setCouponCode(code);
        vo.setCouponDefinitionCode("UERP15301");
        vo.setErpId("ERP-101-0001");
        vo.setIsUse(isUse);
        vo.setSendDate("2026-03-01 00:00:00");
        vo.setExpiredDate("2099-12-31 23:59:59");
        // Only a used coupon (isUse 1) carries a use time, business code and store code; 0 and 2
        // send just the issue and expiry dates.
        if (isUse == 1) {
            vo.setUseTime("2026-03-02 09:30:00");
            vo.setUseBuinessCode("UORD-" + code);
            vo.setUseStoreCode("S1001");
        }
        return vo;
    }

    @Test
    void q13NewErpCouponIsStoredAndItsArrivalNoticeSent() throws Exception {
        definition(15301, 2, "UERP15301");
        // Deletes the row from an earlier run, so the message is handled as a new coupon.
        jdbc.update("delete from t_coupon_entity where coupon_code = 'U15301'");
        forget("U15301");
        publish("IPOS_COUPON", null, JSON.toJSONString(erpCoupon("U15301", 0)));
        assertTrue(await(30, () -> jdbc.queryForObject("select count(*) from t_coupon_entity where coupon_code = 'U15301'", Integer.class) == 1));
        Map<String, Object> row = coupon("U15301");
        assertEquals("140", row.get("send_type"));
        // The definition is found by its code UERP15301 and stored by its id; the member is
        // resolved from ERP id ERP-101-0001.
        assertEquals("15301", row.get("coupon_definition_id"));
        assertEquals("M0001", row.get("member_code"));
        assertEquals(20, ((Number) row.get("coupon_status")).intValue());
        // The validity window is taken from the request's send and expiry dates.
        assertEquals(Timestamp.valueOf("2026-03-01 00:00:00"), row.get("valid_date_start"));
        assertEquals(Timestamp.valueOf("2099-12-31 23:59:59"), row.get("valid_date_end"));
        assertTrue(await(30, () -> !recorded("WechatCouponServiceFeign.couponReceive", "U15301").isEmpty()));
    }

    @Test
    void q14ExistingErpCouponIsUpdatedAnotherSendTypeLeftAndARepeatRefused() throws Exception {
        definition(15301, 2, "UERP15301");
        // Pre-stored with send type 140, the type the ERP path itself writes, so the message
        // updates it.
        coupon("U15302", 15301, 20, "140", null);
        forget("U15302", "U15303", "U15304");
        publish("ALL_IPOS_COUPON", null, JSON.toJSONString(erpCoupon("U15302", 1)));
        assertTrue(await(30, () -> status("U15302") == 30));
        Map<String, Object> row = coupon("U15302");
        assertEquals(Boolean.TRUE, row.get("is_use"));
        assertEquals("UORD-U15302", row.get("use_business_code"));
        assertEquals(1001L, ((Number) row.get("use_store_id")).longValue());
        assertEquals(Timestamp.valueOf("2026-03-02 09:30:00"), row.get("use_time"));

        // a coupon this code did not issue from the ERP is left alone
        coupon("U15303", 15301, 20, "150", null);
        // Called directly, so the status can be checked at once; with send type 150 the row stays
        // at 20.
        erpSendCouponService.execute(erpCoupon("U15303", 1));
        assertEquals(20, status("U15303"));

        // the same coupon again within a minute is refused
        jdbc.update("delete from t_coupon_entity where coupon_code = 'U15304'");
        // The first request for the fresh code is a request with isUse 2.
        erpSendCouponService.execute(erpCoupon("U15304", 2));
        // The second call for the same code right after must throw IllegalArgumentException, and
        // the row keeps status 25 rather than turning used.
        assertThrows(IllegalArgumentException.class, () -> erpSendCouponService.execute(erpCoupon("U15304", 1)));
        assertEquals(25, status("U15304"));
    }
}
