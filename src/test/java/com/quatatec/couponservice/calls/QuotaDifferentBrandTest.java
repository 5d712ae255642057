/*
 * Runs the cross-brand quota service against a seeded pool for brand 101: task 16001 of brand 102
 * with six detail rows that have no guide yet. The first test saves a quota giving 2 coupons each
 * to guides 5001 and 5002. It then lists, details, pages and exports the quota, and closes it,
 * checking that the coupons go back to the pool. The second test checks the two refusal messages
 * and that a refused save leaves the pool and the quota table as they were. Each test calls pool()
 * first, because it wipes and rebuilds every row of task 16001.
 */
package com.quatatec.couponservice.calls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.quatatec.centerstageservice.models.po.SysAccountPo;
import com.quatatec.couponfacade.models.po.CouponQuotaDetailPO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandReqVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandRespVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandSaveVO;
import com.quatatec.couponfacade.models.vo.CouponQuotaDifferentBrandUpdateReqVO;
import com.quatatec.couponfacade.models.vo.CouponQuoteDifferentBrandDetailRespVO;
import com.quatatec.couponfacade.models.vo.StaffCouponQuotaDifferentBrandDetailReqVO;
import com.quatatec.couponservice.service.CouponQuotaDifferentBrandService;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** P1 CouponQuotaDifferentBrandServiceImpl: cross-industry coupon quotas handed to guides (manual task 16001's pool). */
class QuotaDifferentBrandTest extends CallsTestSupport {

    @Autowired
    CouponQuotaDifferentBrandService service;

    /**
     * The operator account for saves, exports and status changes, in company 1 and brand 101.
     */
    private static SysAccountPo account() {
        SysAccountPo a = new SysAccountPo();
        a.setSysAccountId(16001L);
        a.setSysCompanyId(1L);
        a.setBrandId(101L);
        a.setName("P-admin");
        return a;
    }

    /** Definition 16001 of brand 102 and its task 16001 with a pool of 6 unassigned coupons for brand 101. */
    private void pool() {
        // Quota details are deleted through a subquery before their quotas, since deleting the
        // quotas first would leave the subquery nothing to match.
        definition(16001, 102, 1);
        jdbc.update("delete from t_coupon_quota_detail where coupon_quota_id in (select coupon_quota_id from t_coupon_quota where coupon_manual_id = 16001)");
        jdbc.update("delete from t_coupon_quota where coupon_manual_id = 16001");
        jdbc.update("delete from t_coupon_difindustry_send_detail where coupon_manual_id = 16001");
        jdbc.update("delete from t_coupon_manual where coupon_manual_id = 16001");
        jdbc.update("insert into t_coupon_manual (coupon_manual_id, sys_company_id, sys_brand_id, empower_brand_id, task_name,"
                + " batch_num, coupon_definition_id, member_count, success_count, create_date) values (16001, 1, 102, 101,"
                + " 'P task', 'P16001', '16001', 6, 0, now())");
        for (int i = 1; i <= 6; i++) {
            // A send_guide_id of 0 marks a coupon still in the pool; guideCoupons(0) counts those.
            jdbc.update("insert into t_coupon_difindustry_send_detail (sys_company_id, sys_brand_id, source_brand_id,"
                    + " coupon_manual_id, coupon_definition_id, coupon_code, send_guide_id, send_member_code, member_code,"
                    + " send_status, valid, create_date) values (1, 101, 102, 16001, '16001', ?, 0, '1', '1', 0, 1, now())", "P16001-" + i);
        }
    }

    /**
     * memberAverage is the number of coupons per selected guide, as the save with 2 giving each
     * guide 2 shows. The window runs from now to 86,400,000 ms (one day) ahead.
     */
    private CouponQuotaDifferentBrandSaveVO quota(int memberAverage, String staffKey) {
        CouponQuotaDifferentBrandSaveVO vo = new CouponQuotaDifferentBrandSaveVO();
        vo.setSysCompanyId(1L);
        vo.setSysBrandId(101L);
        vo.setQuotaTopic("P16001 quota");
        vo.setCouponDefinitionId(16001L);
        vo.setCouponManualId(16001L);
        vo.setMemberAverage(memberAverage);
        vo.setStartDate(new Date());
        vo.setEndDate(new Date(System.currentTimeMillis() + 86400000L));
        vo.setSelectedStaffKey(staffKey);
        return vo;
    }

    /**
     * Counts the task's coupons held by one guide; a guide of 0 counts the unassigned pool.
     */
    private int guideCoupons(long guide) {
        return jdbc.queryForObject("select count(*) from t_coupon_difindustry_send_detail where coupon_manual_id = 16001 and send_guide_id = ?", Integer.class, guide);
    }

    private int successCount() {
        return jdbc.queryForObject("select success_count from t_coupon_manual where coupon_manual_id = 16001", Integer.class);
    }

    @Test
    void quotaSavedListedExportedAndClosed() throws Exception {
        pool();
        // Two guides at 2 each take 4 of the 6 pooled coupons.
        ResponseData<Long> saved = service.saveOrUpdate(quota(2, selection(5001L, 5002L)), account());
        // Code 0 means success; on failure the service message becomes the assertion message.
        assertEquals(0, saved.getCode(), saved.getMessage());
        long id = saved.getData();
        assertEquals(2, guideCoupons(5001));
        assertEquals(2, guideCoupons(5002));
        // The task's success_count follows the number of coupons handed to guides.
        assertEquals(4, successCount());

        CouponQuotaDifferentBrandReqVO q = new CouponQuotaDifferentBrandReqVO();
        q.setSysCompanyId(1L);
        // Matches the quota topic "P16001 quota" set in quota().
        q.setQuotaTopicOrCouponName("P16001");
        q.setPageNo(1);
        q.setPageSize(10);
        List<CouponQuotaDifferentBrandRespVO> list = service.getCouponQuotaDifferentBrandList(q).getData().getList();
        assertEquals(1, list.size());
        assertEquals("Demo Kids", list.get(0).getCouponBrandName());
        // The total is the 4 coupons handed out, not the pool size of 6.
        assertEquals(4, (int) list.get(0).getTotalNumber());

        CouponQuoteDifferentBrandDetailRespVO detail = service.getCouponQuotaDifferentBrandDetail(id).getData();
        assertEquals(new TreeSet<>(Arrays.asList(5001L, 5002L)), detail.getStaffMap().keySet());
        assertEquals("Demo Kids", detail.getCouponBrandName());
        assertTrue(detail.getSelectedStaffKey().startsWith("sel-"));

        StaffCouponQuotaDifferentBrandDetailReqVO staff = new StaffCouponQuotaDifferentBrandDetailReqVO();
        staff.setCouponQuotaId(id);
        // Only guide G5002's row matches this store or staff name filter.
        staff.setStoreOrStaffName("Riverside");
        staff.setPageNo(1);
        staff.setPageSize(10);
        PageInfo<CouponQuotaDetailPO> page = service.getStaffCouponQuotaDifferentBrandDetail(staff).getData();
        assertEquals(1, page.getList().size());
        assertEquals("G5002", page.getList().get(0).getStaffCode());

        staff.setStoreOrStaffName(null);
        JSONObject task = exported("异业券分配明细导出", 16001L, () -> assertTrue(service.exportStaffQuotaDetailList(staff, account()).getData()));
        // The export task record must reach fileStatus 1 before its fileUrl is read.
        assertEquals(1, task.getIntValue("fileStatus"));
        List<List<String>> rows = sheets(new File(task.getString("fileUrl"))).get(0);
        assertEquals(Arrays.asList("姓名", "编号", "所属店铺", "配额总数", "剩余配额"), rows.get(0));
        // Staff codes are sorted because the export's row order is not asserted.
        assertEquals(Arrays.asList("G5001", "G5002"), rows.subList(1, rows.size()).stream().map(r -> r.get(1)).sorted().collect(Collectors.toList()));

        CouponQuotaDifferentBrandUpdateReqVO close = new CouponQuotaDifferentBrandUpdateReqVO();
        close.setCouponQuotaId(id);
        // Setting state true on an open quota is accepted and leaves all 4 coupons with the
        // guides.
        close.setState(true);
        assertEquals(0, service.updateStatus(close, account()).getCode());
        assertEquals(4, guideCoupons(5001) + guideCoupons(5002));
        // Closing returns every coupon to the pool (6 with guide 0) and resets success_count to 0.
        // It also leaves no valid detail row for the quota.
        close.setState(false);
        assertEquals(0, service.updateStatus(close, account()).getCode());
        assertEquals(0, guideCoupons(5001) + guideCoupons(5002));
        assertEquals(6, guideCoupons(0));
        assertEquals(0, successCount());
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from t_coupon_quota_detail where coupon_quota_id = ? and valid = 1", Integer.class, id));
        // Once closed, a quota cannot be reopened; the expected message is returned and the stored
        // state stays false.
        close.setState(true);
        ResponseData<String> reopen = service.updateStatus(close, account());
        assertEquals("已关闭不能开启", reopen.getMessage());
        assertEquals(false, jdbc.queryForObject("select state from t_coupon_quota where coupon_quota_id = ?", Boolean.class, id));
    }

    @Test
    void quotaNeedsStaffAndEnoughCoupons() {
        pool();
        // Staff ids are set but the selection key is null, and this alone draws the empty-guide
        // message, so the save goes by the selection key.
        CouponQuotaDifferentBrandSaveVO noStaff = quota(1, null);
        noStaff.setSysStaffIds(Collections.singletonList(16999L));
        assertEquals("选择导购不能为空", service.saveOrUpdate(noStaff, account()).getMessage());
        // Three guides at 3 each need 9 coupons but only 6 are pooled, so the save is refused.
        ResponseData<Long> tooMany = service.saveOrUpdate(quota(3, selection(5001L, 5002L, 5003L)), account());
        assertEquals("异业券剩余数量不足", tooMany.getMessage());
        // A refused save leaves all 6 coupons in the pool and writes no quota row.
        assertEquals(6, guideCoupons(0));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from t_coupon_quota where coupon_manual_id = 16001", Integer.class));
    }
}
