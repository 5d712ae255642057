package com.quatatec.couponservice.use;

import com.quatatec.couponservice.ServiceTestBase;

import java.util.Date;
import java.util.Map;

/**
 * Data of lane use (ids 15000-15999, codes "U..."): definitions and coupons of company 1 "C001" / brand 101 "B101",
 * and reads of their rows.
 */
abstract class UseTestSupport extends ServiceTestBase {

    /** A fresh definition (see ServiceTestBase) valid 30 days from now, with the given channel and ERP code. */
    void definition(long id, int useChannel, String erpCode) {
        definition(id, "valid_type", 1, "valid_date_start", new Date(), "valid_date_end", new Date(System.currentTimeMillis() + 30L * 86400000),
                "use_channel", useChannel, "erp_coupon_definition_code", erpCode);
    }

    /** A fresh coupon (no other row with this code) of definition defId held by M0001, with status (20 unused, 30 used) and send type. */
    void coupon(String code, long defId, int status, String sendType, Long sendBusinessId) {
        jdbc.update("delete from t_coupon_entity where coupon_code = ?", code);
        jdbc.update("insert into t_coupon_entity (coupon_code, sys_company_id, sys_brand_id, brand_code, coupon_definition_id,"
                + " member_code, coupon_name, preferential_type, money, valid_date_start, valid_date_end, coupon_status, is_use,"
                + " send_type, send_business_id, business_name, create_date) values (?, 1, 101, 'B101', ?, 'M0001', ?, 1, 10,"
                + " now(), date_add(now(), interval 30 day), ?, ?, ?, ?, 'U business', now())",
                code, String.valueOf(defId), "U券" + defId, status, status == 30, sendType, sendBusinessId);
    }

    Map<String, Object> coupon(String code) {
        return jdbc.queryForMap("select * from t_coupon_entity where coupon_code = ?", code);
    }
}
