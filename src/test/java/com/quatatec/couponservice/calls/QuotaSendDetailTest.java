/*
 * Checks the side-bar send-detail service against three send rows of guide G5001 and the two
 * coupon entities behind the received sends. The @BeforeEach method deletes and reinserts these
 * rows, so every test sees the same three sends. The tests cover paging by organisation and store
 * selection, the export file read back, and a guide's counts and pages split by the received flag.
 */
package com.quatatec.couponservice.calls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.github.pagehelper.PageInfo;
import com.quatatec.couponfacade.models.vo.CouponQuotaSendDetailListRequestVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaSendDetailListResponseVO;
import com.quatatec.couponfacade.models.vo.StaffSendCouponCountResponseVO;
import com.quatatec.couponfacade.models.vo.StaffSendCouponListRequestVO;
import com.quatatec.couponfacade.models.vo.StaffSendCouponListResponseVO;
import com.quatatec.couponservice.service.CouponQuotaSendDetailService;
import com.quatatec.utils.tokens.SysAccountPO;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * P2 CouponQuotaSendDetailServiceImpl: coupons guide G5001 sent from the WeCom side bar (definition 16301):
 * P16301-1 in store ON1001 to M0001, received and used; P16301-2 in ON1002 to a WeCom friend, not received;
 * P16301-3 in ON1003 to M0002, received, unused.
 */
class QuotaSendDetailTest extends CallsTestSupport {

    @Autowired
    CouponQuotaSendDetailService service;

    @BeforeEach
    void sent() {
        definition(16301, 101, 1);
        jdbc.update("delete from t_coupon_quota_send_detail where coupon_definition_id = 16301");
        jdbc.update("delete from t_coupon_entity where coupon_code like 'P16301-%'");
        // Each row is code, store name, store online code, member code, external user id, send
        // status, and the hours ago of sending and receiving. P16301-2 has a null receive offset,
        // and SQL arithmetic with NULL gives a null receive time.
        Object[][] rows = {{"P16301-1", "Demo Fashion Central", "ON1001", "M0001", null, 3, 3, 2}, {"P16301-2", "Demo Fashion Riverside", "ON1002",
                null, "wmEXT0001", 2, 2, null}, {"P16301-3", "Demo Fashion West", "ON1003", "M0002", null, 3, 1, 0}};
        for (Object[] r : rows) {
            jdbc.update("insert into t_coupon_quota_send_detail (sys_company_id, sys_brand_id, coupon_definition_id, coupon_name,"
                    + " coupon_code, money, staff_code, staff_name, store_name, sys_store_online_code, member_code_list, external_user_id,"
                    + " coupon_channel_source, send_status, send_time, receive_time, valid, create_date) values (1, 101, 16301, 'P券16301',"
                    + " ?, 10, 'G5001', 'Li Na', ?, ?, ?, ?, 1, ?, now() - interval ? hour, now() - interval ? hour, 1, now())",
                    r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7]);
        }
        // Only P16301-1 (status 30) and P16301-3 (status 20) get entities; the friend send has
        // none.
        jdbc.update("insert into t_coupon_entity (coupon_code, sys_company_id, sys_brand_id, coupon_definition_id, member_code,"
                + " coupon_status, create_date) values ('P16301-1', 1, 101, '16301', 'M0001', 30, now()), ('P16301-3', 1, 101, '16301', 'M0002', 20, now())");
    }

    private static CouponQuotaSendDetailListRequestVO request(String orgs) {
        CouponQuotaSendDetailListRequestVO q = new CouponQuotaSendDetailListRequestVO();
        q.setSysCompanyId(1L);
        q.setSysBrandId(101L);
        // The name filter matches every seeded row, so the organisation and store filters decide
        // what is listed.
        q.setCouponName("P券16301");
        q.setOnlineOrgCodes(orgs);
        q.setPageNo(1);
        q.setPageSize(10);
        return q;
    }

    @Test
    void pageListKeepsTheStoresOfTheBrandInTheOrganisation() {
        // ORG-EAST keeps ON1001 and ON1002 but not ON1003. The order matches the newest send
        // first: P16301-2 was sent 2 hours ago and P16301-1 3 hours ago.
        PageInfo<CouponQuotaSendDetailListResponseVO> page = service.pageList(request("ORG-EAST")).getData();
        assertEquals(Arrays.asList("P16301-2", "P16301-1"), page.getList().stream().map(CouponQuotaSendDetailListResponseVO::getCouponCode).collect(Collectors.toList()));
        // Index 1 is P16301-1, whose entity status 30 comes back as the coupon status.
        CouponQuotaSendDetailListResponseVO used = page.getList().get(1);
        assertEquals(30, (int) used.getCouponStatue());
        assertEquals(1, (int) used.getIsReceived());
        assertEquals("Zhang San", used.getMemberName());
        // P16301-2 has no receive time and no member, and is reported as not received.
        assertEquals(0, (int) page.getList().get(0).getIsReceived());

        CouponQuotaSendDetailListRequestVO westStore = request("ORG-EAST");
        // Store 1003 is not among the ORG-EAST stores listed above, so the combined filters leave
        // nothing.
        westStore.setSelectedStoreKey(selection(1003L));
        assertTrue(service.pageList(westStore).getData().getList().isEmpty());
    }

    @Test
    void exportWritesTheListedCouponsToAFile() throws Exception {
        SysAccountPO account = new SysAccountPO();
        account.setSysAccountId(16301L);
        // ORG-ALL takes in all three stores; code 0 is success.
        JSONObject task = exported("企微导购侧边栏送券分析导出", 16301L, () -> assertEquals(0, service.exportSendCouponList(request("ORG-ALL"), account).getCode()));
        assertEquals(1, task.getIntValue("fileStatus"));
        List<List<String>> rows = sheets(new File(task.getString("fileUrl"))).get(0);
        // A header row plus the three sends.
        assertEquals(4, rows.size());
        // Rows run newest send first, so ON1003 (sent 1 hour ago) leads, then ON1002 and ON1001.
        // Columns 1, 2, 7 and 9 hold the store code, staff code, member name and status text.
        assertEquals(Arrays.asList("ON1003", "G5001", "Li Si", "待使用"), Arrays.asList(rows.get(1).get(1), rows.get(1).get(2), rows.get(1).get(7), rows.get(1).get(9)));
        assertEquals("ON1002", rows.get(2).get(1));
        assertEquals(Arrays.asList("ON1001", "Zhang San", "已核销"), Arrays.asList(rows.get(3).get(1), rows.get(3).get(7), rows.get(3).get(9)));
    }

    @Test
    void staffListsAndCountsTheirSentCoupons() {
        StaffSendCouponListRequestVO q = new StaffSendCouponListRequestVO();
        q.setSysCompanyId(1L);
        q.setSysBrandId(101L);
        q.setStaffCode("G5001");
        q.setPageNo(1);
        q.setPageSize(10);
        StaffSendCouponCountResponseVO count = service.countSendCoupon(q).getData();
        // P16301-1 and P16301-3 count as received, and the friend send as unreceived.
        assertEquals(2L, (long) count.getCountReceived());
        assertEquals(1L, (long) count.getCountUnreceived());

        q.setIsReceived(1);
        List<StaffSendCouponListResponseVO> received = service.pageListByStaffCode(q).getData().getList();
        assertEquals(Arrays.asList("Li Si", "prefers SMS"), received.stream().map(StaffSendCouponListResponseVO::getMemberName).collect(Collectors.toList()));
        // The received list is ordered newest first, so P16301-3's status 20 precedes P16301-1's
        // 30.
        assertEquals(Arrays.asList(20, 30), received.stream().map(StaffSendCouponListResponseVO::getCouponStatue).collect(Collectors.toList()));
        // The nested definition's name is the stored definition's, not the coupon_name written on
        // the send rows.
        assertEquals("券16301", received.get(0).getCouponDefinitionPO().getCouponName());

        q.setIsReceived(0);
        StaffSendCouponListResponseVO friend = service.pageListByStaffCode(q).getData().getList().get(0);
        // The unreceived send is looked up through its external user id to a friend record with id
        // 8001 and a name.
        assertEquals(8001L, (long) friend.getEsMbrFriendsId());
        assertEquals("Zhou Min", friend.getExternalName());
        assertEquals(19, (int) friend.getCouponStatue());
    }
}
