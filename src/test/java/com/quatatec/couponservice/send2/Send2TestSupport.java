package com.quatatec.couponservice.send2;

import com.alibaba.fastjson.JSON;
import com.quatatec.couponfacade.models.po.CouponEntityPO;
import com.quatatec.couponservice.ServiceTestBase;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.utils.redisutils.RedisTemplateServiceImpl;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Data of lane send2 (ids 14000-14999, codes "S2..."): definitions of brand 101, coupon rows, the peer members
 * S2M14001 (brand 101, card S2E14001) and S2M14002 (brand 102, same phone).
 * Coupon codes are new on every run: the ERP stand-in accepts a code once.
 */
abstract class Send2TestSupport extends ServiceTestBase {

    private static final AtomicLong RUN = new AtomicLong(System.currentTimeMillis());

    @Autowired
    CouponDefinitionPOMapper definitionMapper;
    @Autowired
    RedisTemplateServiceImpl<String, String> redis;

    static String code(String kind) {
        return "S2" + kind + RUN.incrementAndGet();
    }

    static long run() {
        return RUN.incrementAndGet();
    }

    /**
     * A fresh definition (money 40, 30 days; delay type: from 5 days on for 10 days, stored dates of 2020).
     * type 2 = bound to prepared codes; useChannel 1 online, 2 offline, 4 staff.
     */
    void definition(long id, int type, int validType, int useChannel) {
        definition(id, "coupon_definition_type", type, "money", 40, "valid_type", validType, "valid_day", 30, "delay_day", 5,
                "delay_valid_day", 10, "valid_date_start", "2020-01-01", "valid_date_end", "2020-01-31", "use_channel", useChannel);
    }

    String definitionJson(long id) {
        return JSON.toJSONString(definitionMapper.selectByPrimaryKey(id));
    }

    /** A stored coupon (waiting for the sync) of the definition for member; returns it as the producers send it. */
    CouponEntityPO entity(String code, long definitionId, String memberCode) {
        jdbc.update("insert into t_coupon_entity (coupon_code, sys_company_id, sys_brand_id, coupon_definition_id, member_code,"
                + " coupon_name, money, coupon_status, bind_status, send_type) values (?, 1, 101, ?, ?, 'S2', 40, 10, 0, '1')",
                code, String.valueOf(definitionId), memberCode);
        CouponEntityPO po = new CouponEntityPO();
        po.setCouponEntityId(jdbc.queryForObject("select coupon_entity_id from t_coupon_entity where coupon_code = ?", Long.class, code));
        po.setCouponCode(code);
        po.setSysCompanyId(1L);
        po.setSysBrandId(101L);
        po.setCouponDefinitionId(String.valueOf(definitionId));
        po.setMemberCode(memberCode);
        po.setBindStatus((byte) 0);
        po.setIsUse(false);
        po.setSendType("1");
        return po;
    }

    /** The ERP stand-in takes the codes now (as single binds), so it refuses them when the job pushes them. */
    void erpHoldsAlready(String... codes) {
        for (String c : codes) {
            rest.postForObject(PEER + "/connector/singleCouponBind", Collections.singletonMap("couponCode", c), String.class);
        }
    }
}
