/*
 * Drives the cross-industry send of brand 102's pooled coupons to brand 101 members by calling
 * MQSendCouponService.sendDifindustryCoupon directly, then checks the rows and recorded remote
 * calls the consumer leaves behind. Each test first resets its own task and pool rows in
 * t_coupon_manual and t_coupon_difindustry_send_detail. It then builds a SendCouponDifindustryBo
 * around a definition and a request from Send1TestSupport and waits for the asynchronous consumer
 * before asserting. The first test reuses one bo and one request for two sends and swaps only the
 * member sublist, so the second send finds the pool already used up.
 */
package com.quatatec.couponservice.send1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatatec.couponfacade.models.bo.SendCouponDifindustryBo;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.rocketmq.MQSendCouponService;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** Q1f tagDifindustryCouponService: coupons of brand 102 taken from its cross-industry pool for members of brand 101. */
class DifindustryCouponTagTest extends Send1TestSupport {

    @Autowired
    MQSendCouponService mqSendCouponService;

    /**
     * Through MQSendCouponService.sendDifindustryCoupon (a sum that picks topic 4), one member a message as the batch producer
     * sends: task 13011 of 2 members takes the pool's one coupon (task 13010's) for the first and stays unfinished; the second
     * is refused and ends the task.
     */
    @Test
    void q1fPoolCouponIssuedAndRefusalLogged() throws Exception {
        // The brand 102 owner is set only on this in-memory definition; the bo carries it, so the
        // message names brand 102 as the coupon's owner while the request still targets brand 101.
        CouponDefinitionPOWithBLOBs def = definition(13010, 1);
        def.setSysBrandId(102L);
        def.setBrandCode("B102");
        manual(13010, null, null);
        manual(13011, null, null);
        // Task 13010 is the pool's source task, with brand 102 and member_num 1 to match the
        // single pool row inserted below.
        jdbc.update("update t_coupon_manual set sys_brand_id = 102, member_num = 1 where coupon_manual_id = 13010");
        // Clears pool rows of earlier runs for both the source task and the receiving task, so the
        // later counts by business_id 13011 see only this run's rows.
        jdbc.update("delete from t_coupon_difindustry_send_detail where coupon_manual_id = 13010 or business_id = 13011");
        // One unsent pool row (send_status 0) with coupon code S1P13010 and use password pw13010;
        // the entity checks below expect both values copied onto the issued coupon.
        jdbc.update("insert into t_coupon_difindustry_send_detail (sys_company_id, sys_brand_id, source_brand_id, coupon_manual_id,"
                + " coupon_definition_id, batch_num, coupon_code, send_guide_id, send_member_code, send_status, remark, valid, create_date)"
                + " values (1, 101, 102, 13010, '13010', 'B13010', 'S1P13010', 0, '1', 0, 'pw13010', 1, now())");
        SendCouponBatchRequestVO req = request("100", 13011, def, "M0001", "M0002");
        List<MemberInfoSimpleVO> members = req.getMemberListManual();
        req.setIsSendLastCoupon((byte) 1);
        SendCouponDifindustryBo bo = new SendCouponDifindustryBo();
        bo.setCouponDefinitionPOWithBLOBs(def);
        bo.setRequestVO(req);
        bo.setBatchNum("B13010");
        bo.setSysCompanyId(1L);
        bo.setSysBrandId(101L);
        bo.setSourceBrandId(102L);
        bo.setSourceBusinessId(13010L);
        bo.setIsDeductionQuantity((byte) 1);
        bo.setGuid("S1-" + System.nanoTime());
        // Only the first member is sent now; members still holds the full list, so the second send
        // below can take the other one.
        req.setMemberListManual(members.subList(0, 1));
        mqSendCouponService.sendDifindustryCoupon(bo, batch(13010, "100"), 200000);

        // The coupon row exists only after the consumer runs, so the test waits for the WeChat
        // notice of S1P13010 before reading t_coupon_entity.
        assertTrue(await(30, () -> !recorded("WechatCouponServiceFeign.couponReceive", "S1P13010").isEmpty()));
        Map<String, Object> entity = jdbc.queryForMap("select * from t_coupon_entity where coupon_definition_id = '13010'");
        assertEquals("S1P13010", entity.get("coupon_code"));
        // M1001 rather than M0001: the coupon is stored under the member's code in the source
        // brand, while the detail row below keeps M0001 as send_member_code.
        assertEquals("M1001", entity.get("member_code"));
        assertEquals("pw13010", entity.get("use_password"));
        assertEquals("130", entity.get("send_type"));
        assertEquals(101L, entity.get("send_brand_id"));
        assertEquals(1, count("select count(*) from t_coupon_difindustry_send_detail where coupon_code = 'S1P13010' and send_status = 2"
                + " and send_member_code = 'M0001' and member_code = 'M1001' and coupon_entity_id = ?", entity.get("coupon_entity_id")));
        // Here count() reads the task status itself; the value is 30 after one of the two members
        // has been handled.
        assertEquals(30, count("select task_status from t_coupon_manual where coupon_manual_id = 13011"));

        // Same bo and request, now holding only the second member, while the pool's one row is
        // already used.
        req.setMemberListManual(members.subList(1, 2));
        mqSendCouponService.sendDifindustryCoupon(bo, batch(13010, "100"), 200000);
        // The refusal sends no notice, so the wait is on the task status reaching 45 rather than
        // on a recorded call.
        assertTrue(await(30, () -> count("select task_status from t_coupon_manual where coupon_manual_id = 13011") == 45));
        // Still exactly one coupon code for definition 13010, so the refusal issued nothing.
        assertEquals(Arrays.asList("S1P13010"), codes(13010));
        // The refusal is booked as a new detail row under the receiving task with send_status 3,
        // reason '4' and no coupon entity.
        assertEquals(1, count("select count(*) from t_coupon_difindustry_send_detail where business_id = 13011 and send_status = 3"
                + " and send_fail_reason = '4' and send_member_code = 'M0002' and coupon_entity_id is null"));
        assertEquals(1, count("select fail_count from t_coupon_manual where coupon_manual_id = 13011"));
    }

    /** One message to two members, as a non-batch send resolves them: each is found in brand 102 under its own member code. */
    @Test
    void q1fEveryMemberOfAMessageIsLookedUpInTheSourceBrand() throws Exception {
        CouponDefinitionPOWithBLOBs def = definition(23301, 1);
        manual(23301, null, null);
        // member_num 2 matches the two pool rows inserted below, one for each member.
        jdbc.update("update t_coupon_manual set sys_brand_id = 102, member_num = 2 where coupon_manual_id = 23301");
        jdbc.update("delete from t_coupon_difindustry_send_detail where coupon_manual_id = 23301");
        // Both pool rows are unsent and share send_member_code '1'; which member gets which code
        // is not asserted, only the member codes.
        jdbc.update("insert into t_coupon_difindustry_send_detail (sys_company_id, sys_brand_id, source_brand_id, coupon_manual_id, coupon_definition_id,"
                + " coupon_code, send_guide_id, send_member_code, send_status, valid) values (1, 101, 102, 23301, '23301', 'W23P1', 0, '1', 0, 1),"
                + " (1, 101, 102, 23301, '23301', 'W23P2', 0, '1', 0, 1)");
        // Unlike the first test, this bo leaves company, brand and batch number unset; only the
        // request carries company 1 and brand 101.
        SendCouponDifindustryBo bo = new SendCouponDifindustryBo();
        bo.setCouponDefinitionPOWithBLOBs(def);
        // The request names task 23302 while the pool rows belong to 23301; the bo's
        // sourceBusinessId is what points at the pool.
        bo.setRequestVO(request("130", 23302, def, "M0001", "M0002"));
        bo.setSourceBrandId(102L);
        bo.setSourceBusinessId(23301L);
        bo.setIsDeductionQuantity((byte) 1);
        bo.setGuid("W23-" + System.nanoTime());
        mqSendCouponService.sendDifindustryCoupon(bo, batch(23302, "130"), 200000);

        // Waits until both pool codes are stored as coupons of definition 23301.
        assertTrue(await(30, () -> codes(23301).size() == 2));
        // Sorted so the check does not depend on which member was handled first; M1001 and M1002
        // are the source-brand codes of M0001 and M0002.
        assertEquals(Arrays.asList("M1001", "M1002"), jdbc.queryForList(
                "select member_code from t_coupon_entity where coupon_definition_id = '23301' order by member_code", String.class));
    }
}
