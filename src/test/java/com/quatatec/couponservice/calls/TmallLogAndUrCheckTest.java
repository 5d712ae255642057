/*
 * Calls three beans directly rather than over HTTP: the Taobao nickname lookup, the rocket log
 * store and the UR create-check helper. The two lookups are fed by small builders that key a
 * request on company 1, a brand and a member code. The log test writes one row, changes it by id
 * and then by an empty example, and reads it back through the inherited jdbc template. The check
 * test only compares the boolean answers for three company and brand pairs.
 */
package com.quatatec.couponservice.calls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.quatatec.centerstageservice.models.bo.UrCreateCheckBo;
import com.quatatec.couponfacade.models.po.RocketLogPO;
import com.quatatec.couponfacade.models.po.RocketLogPOExample;
import com.quatatec.couponservice.common.utils.UrRequestUtil;
import com.quatatec.couponservice.service.CouponAuthTmallService;
import com.quatatec.couponservice.service.RocketLogService;
import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.mktcenterservice.models.vo.ActivityManualVO;
import com.quatatec.mktcenterservice.models.vo.CouponRecordVO;
import com.quatatec.utils.responseinfo.ResponseData;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/** P5 CouponAuthTmallServiceImpl, P6 RocketLogServiceImpl, P8 UrRequestUtil.postRequest. */
class TmallLogAndUrCheckTest extends CallsTestSupport {

    @Autowired
    CouponAuthTmallService tmall;
    @Autowired
    RocketLogService rocketLog;
    @Autowired
    UrRequestUtil urRequestUtil;

    /**
     * Builds the request for getTaobaoName, in which brand and member code sit inside a nested
     * MemberInfoModel rather than on the VO itself.
     */
    private static ActivityManualVO activity(long brandId, String memberCode) {
        MemberInfoModel member = new MemberInfoModel();
        member.setBrandId(brandId);
        member.setMemberCode(memberCode);
        ActivityManualVO vo = new ActivityManualVO();
        vo.setSysCompanyId(1L);
        vo.setMemberInfoModel(member);
        return vo;
    }

    /**
     * Carries the same lookup keys as activity, but set flat on a coupon record, which is the
     * shape getTmallNick takes.
     */
    private static CouponRecordVO record(long brandId, String memberCode) {
        CouponRecordVO vo = new CouponRecordVO();
        vo.setSysCompanyId(1L);
        vo.setBrandId(brandId);
        vo.setMemberCode(memberCode);
        return vo;
    }

    @Test
    void taobaoNameOnlyInARunningActivity() {
        assertEquals("zhangsan_tb", tmall.getTaobaoName(activity(101, "M0001")).getData());
        assertEquals("zhangsan_tb", tmall.getTmallNick(record(101, "M0001")).getData());
        // A member with no nickname is not an error: the answer has code 0 and null data.
        ResponseData<String> noTaobao = tmall.getTmallNick(record(101, "M0002"));
        assertEquals(0, noTaobao.getCode());
        assertNull(noTaobao.getData());
        // Brand 102 has no running activity, so both lookups fail with code 1 and a message naming
        // the company and brand.
        ResponseData<String> closed = tmall.getTaobaoName(activity(102, "M1001"));
        assertEquals(1, closed.getCode());
        assertEquals("no running activity for company 1 brand 102", closed.getMessage());
        assertEquals(1, tmall.getTmallNick(record(102, "M1001")).getCode());
    }

    @Test
    void rocketLogInsertedAndUpdatedByIdOrExample() {
        // Removes rows left by earlier runs; the final query keys on the generated id, and this
        // keeps the prefix unique.
        jdbc.update("delete from t_rocket_log where msg_id like 'P16401%'");
        RocketLogPO po = new RocketLogPO();
        po.setTopic("quatatec_topic_send_coupon1");
        po.setTags("tagSendCouponService");
        po.setMsgId("P16401-A");
        po.setMsgBody("{\"p\":1}");
        po.setStatus((byte) 0);
        // insert answers the generated key in getData, and the update by id and the final query
        // both rely on it.
        Long id = rocketLog.insert(po).getData();

        // Only the id and status are set; the assertion below shows that the unset fields keep
        // their inserted values.
        RocketLogPO done = new RocketLogPO();
        done.setRocketLogId(id);
        done.setStatus((byte) 1);
        rocketLog.update(done);
        RocketLogPO failed = new RocketLogPO();
        failed.setRemark("P failed");
        rocketLog.update(failed, new RocketLogPOExample());   // no criteria: every row, and only this test writes the log

        Map<String, Object> row = jdbc.queryForMap("select * from t_rocket_log where rocket_log_id = ?", id);
        assertEquals(Arrays.asList("P16401-A", "tagSendCouponService", "{\"p\":1}", 1, "P failed"),
                Arrays.asList(row.get("msg_id"), row.get("tags"), row.get("msg_body"), ((Number) row.get("status")).intValue(), row.get("remark")));
        // Neither date is set by the test, so both must be filled by the insert and update paths.
        assertEquals(true, row.get("create_date") != null && row.get("update_date") != null);
    }

    @Test
    void urCreateCheckTrueOnlyWhenTheCentreApproves() {
        // Only company 1 with brand 101 is approved; changing either the brand (102) or the
        // company (2) makes postRequest answer false.
        assertEquals(Arrays.asList(true, false, false), Arrays.asList(urRequestUtil.postRequest(ur(1, 101)), urRequestUtil.postRequest(ur(1, 102)),
                urRequestUtil.postRequest(ur(2, 101))));
    }

    private static UrCreateCheckBo ur(long company, long brand) {
        UrCreateCheckBo bo = new UrCreateCheckBo();
        bo.setSysCompanyId(company);
        bo.setSysBrandId(brand);
        return bo;
    }
}
