/*
 * Seeds coupon rows through JDBC, calls the points-exchange coupon analysis and the quota analysis
 * detail, and checks the figures they return. The first test inserts coupons for exchanges 16101
 * and 16102 and leaves 16103 empty. It then checks the per-exchange counts through both the single
 * call and the call that returns a map keyed by exchange number. The second test builds two manual
 * tasks and one send detail dated ten days back, then checks the task name, store count,
 * definition order and validity window. Each test deletes its rows by id before inserting, so
 * repeated runs start from the same data.
 */
package com.quatatec.couponservice.calls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quatatec.couponfacade.models.vo.CouponDefinitionVO;
import com.quatatec.couponfacade.models.vo.GetIntegralActivityCouponAnalyseRequestVO;
import com.quatatec.couponfacade.models.vo.GetIntegralActivityCouponAnalyseResponseVO;
import com.quatatec.couponservice.common.datavo.BitDataRequestVO;
import com.quatatec.couponservice.common.datavo.BitDataVO;
import com.quatatec.couponservice.common.datavo.BitDataXiaLaiVO;
import com.quatatec.couponservice.service.BitDataAnalysisService;
import com.quatatec.couponservice.service.impl.IntegralActivityServiceImpl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** P3 IntegralActivityServiceImpl (coupons of points exchanges 16101-16103), P4 BitDataQuotaAnalysisServiceServiceImpl (task 16201). */
class CouponAnalysisTest extends CallsTestSupport {

    @Autowired
    IntegralActivityServiceImpl integral;
    @Autowired
    BitDataAnalysisService quotaAnalysis;

    /** Exchange 16101: 4 coupons of 10 to 3 members, 2 used; 16102: 3 coupons of 5, none used; 16103: none. */
    private void exchanges() {
        // Clearing the three exchanges first keeps reruns from piling extra coupons into the
        // counts asserted below.
        jdbc.update("delete from t_coupon_entity where send_business_id in (16101, 16102, 16103)");
        // Each row is exchange id, member code, money and coupon status. The assertions treat the
        // two status 30 rows of 16101 as used and the status 20 rows as unused.
        Object[][] rows = {{16101, "M0001", 10, 30}, {16101, "M0001", 10, 30}, {16101, "M0002", 10, 20}, {16101, "M0003", 10, 20},
                {16102, "M0001", 5, 20}, {16102, "M0002", 5, 20}, {16102, "M0003", 5, 20}};
        for (Object[] r : rows) {
            // The exchange and member are bound twice: once into the coupon code as 'P16101-M0001'
            // and once into their own columns. The two identical 16101/M0001 rows therefore carry
            // the same code.
            jdbc.update("insert into t_coupon_entity (coupon_code, sys_company_id, sys_brand_id, send_business_id, member_code, money,"
                    + " coupon_status, create_date) values (concat('P', ?, '-', ?), 1, 101, ?, ?, ?, ?, now())", r[0], r[1], r[0], r[1], r[2], r[3]);
        }
    }

    /**
     * Only the exchange number list is set; every other filter on the request stays at its
     * default.
     */
    private static GetIntegralActivityCouponAnalyseRequestVO exchangeNos(String... nos) {
        GetIntegralActivityCouponAnalyseRequestVO q = new GetIntegralActivityCouponAnalyseRequestVO();
        q.setExchangeNoList(Arrays.asList(nos));
        return q;
    }

    /**
     * Comparing the five figures as one list shows every actual value when any one differs.
     * Stripping trailing zeros lets "40" match a cash of 40.00. The exchange code is the failure
     * message, so a failing map entry names itself.
     */
    private static void assertCounts(GetIntegralActivityCouponAnalyseResponseVO vo, long users, String cash, long changeNum, long used, long unused, String rate) {
        assertEquals(Arrays.asList(users, new BigDecimal(cash).stripTrailingZeros(), changeNum, used, unused),
                Arrays.asList(vo.getUsers(), vo.getCash().stripTrailingZeros(), vo.getChangeNum(), vo.getUsedNum(), vo.getUnUsedNum()), vo.getExchangeCode());
        // BigDecimal.equals compares scale as well as value, so "0.50" only matches a rate of
        // scale 2. A null expectation requires the service to leave the rate unset.
        assertEquals(rate == null ? null : new BigDecimal(rate), vo.getUserRate(), vo.getExchangeCode());
    }

    @Test
    void integralActivityCouponsAreCountedPerExchange() {
        exchanges();
        // Exchange 16101 has 3 distinct members and 4 × 10 = 40 cash, with 2 used and 2 unused.
        // Its rate of 0.50 matches 2 used out of 4.
        assertCounts((GetIntegralActivityCouponAnalyseResponseVO) integral.getIntegralActivityCouponAnalyse(exchangeNos("16101")).getData(),
                3, "40", 4, 2, 2, "0.50");
        // Exchange 16102 has 3 members and 3 × 5 = 15 cash with nothing used. The expected rate
        // here is null, not zero.
        assertCounts((GetIntegralActivityCouponAnalyseResponseVO) integral.getIntegralActivityCouponAnalyse(exchangeNos("16102")).getData(),
                3, "15", 3, 0, 3, null);

        // Asking for all three numbers at once returns one map whose entries must match the
        // single-exchange results.
        Map<String, GetIntegralActivityCouponAnalyseResponseVO> sub = integral.getIntegralActivityCouponAnalyseSub(exchangeNos("16101", "16102", "16103")).getData();
        assertCounts(sub.get("16101"), 3, "40", 4, 2, 2, "0.50");
        assertCounts(sub.get("16102"), 3, "15", 3, 0, 3, null);
        // An exchange with no coupons still gets an entry, with a total of 0 and a null cash
        // rather than zero.
        assertEquals(0, sub.get("16103").getTotal());
        assertNull(sub.get("16103").getCash());
    }

    @Test
    void quotaAnalysisListsDefinitionsAndValidityFromTheSendDay() throws Exception {
        // Definition 16201 belongs to brand 101 and 16203 to brand 102; task 16202 below points at
        // the latter.
        definition(16201, 101, 1);
        definition(16203, 102, 1);
        jdbc.update("delete from t_coupon_manual where coupon_manual_id in (16201, 16202)");
        // Task 16201 lists '16201,a_16202' as its definitions, and its storeids JSON has two keys,
        // which gives the expected store count "2". Per the assertions, the a_16202 entry resolves
        // through task 16202 to definition 16203. That definition is listed first, with task
        // 16202's batch number.
        jdbc.update("insert into t_coupon_manual (coupon_manual_id, sys_company_id, sys_brand_id, task_name, batch_num, coupon_definition_id,"
                + " storeids, create_date) values (16201, 1, 101, 'P analysis', 'P16201', '16201,a_16202', '{\"1001\":\"a\",\"1002\":\"b\"}', now()),"
                + " (16202, 1, 102, 'P source', 'P16202', '16203', null, now())");
        jdbc.update("delete from t_coupon_batch_send_detail where coupon_manual_id = '16201'");
        // The send detail is backdated ten days because the validity window is computed from this
        // creation day.
        jdbc.update("insert into t_coupon_batch_send_detail (batch_send_code_detail, coupon_manual_id, coupon_definition_id, coupon_name,"
                + " sys_company_id, sys_brand_id, create_date) values ('P16201-D1', '16201', '16201', 'P券16201', 1, 101, now() - interval 10 day)");
        BitDataVO vo = new BitDataVO();
        vo.setCouponManualId(16201L);
        BitDataRequestVO r = quotaAnalysis.getCouponQuotaAnalysisDetail(vo, null).getData();
        assertEquals("P analysis", r.getTaskName());
        assertEquals("2", r.getStoresSum());
        CouponDefinitionVO source = r.getCouponDefinitionPOList().get(0);
        // List.equals compares element types too, so the id must come back as a Long and the flag
        // as a Byte for this to pass.
        assertEquals(Arrays.asList(16203L, "P16202", (byte) 1, "Demo Kids"),
                Arrays.asList(source.getCouponDefinitionId(), source.getBatchNum(), source.getIsDifindustryCoupon(), source.getSourceBrandName()));
        assertEquals(16201L, (long) r.getCouponDefinitionPOList().get(1).getCouponDefinitionId());

        BitDataXiaLaiVO sent = r.getBitDataXiaLaiVOList().get(0);
        assertEquals("P16201-D1", sent.getCode());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The start date is reduced to a local date in the system zone, so only the send day is
        // checked, not the hour.
        LocalDate sendDay = sent.getValidDateStart().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        assertEquals(LocalDate.now().minusDays(10), sendDay);
        // The end is expected at 23:59:59 seven days after the send day; a send ten days ago ends
        // three days ago. Formatting both sides to whole seconds ignores any millisecond part.
        assertEquals(f.format(Date.from(sendDay.plusDays(7).atTime(23, 59, 59).atZone(ZoneId.systemDefault()).toInstant())), f.format(sent.getValidDateEnd()));
        // The task's own definition carries the same end date as the send detail it was sent with.
        assertEquals(sent.getValidDateEnd(), r.getCouponDefinitionPOList().get(1).getValidDateEnd());
    }
}
