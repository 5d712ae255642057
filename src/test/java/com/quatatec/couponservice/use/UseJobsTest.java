/*
 * Integration tests that check three background pieces: the retry job for failed coupon sends,
 * progress reporting of batch tasks through TaskProcessHelper and the scheduler, and the
 * dictionary that DictService loads at start-up. Each test writes its own rows in the 15400–15699
 * id range through jdbc and deletes any earlier row first, so a rerun starts from the same data.
 * The progress test swaps the scheduler bean's private rpc field by reflection and puts the
 * original back in a finally block, because the bean is shared with every other test in the
 * context.
 */
package com.quatatec.couponservice.use;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.centerstageservice.rpc.SysBatchTaskRpc;
import com.quatatec.couponfacade.models.bo.SendCouponFailContinueBO;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.common.utils.TaskProcessHelper;
import com.quatatec.couponservice.common.utils.TaskProcessScheduler;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.service.DictService;
import com.quatatec.couponservice.service.jobhandler.SendCouponFailContinueJobHandler;
import com.quatatec.members.facade.models.bo.BatchTaskProcessBo;
import com.xxl.job.core.biz.model.ReturnT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/** X1 sendCouponFailContinueJobHandler, S2 TaskProcessScheduler, S1 the dictionary loaded at start-up. */
class UseJobsTest extends UseTestSupport {

    @Autowired
    SendCouponFailContinueJobHandler failContinueJob;
    @Autowired
    RedisTemplate<Object, Object> redisTemplate;
    @Autowired
    CouponDefinitionPOMapper definitionMapper;
    @Autowired
    DictService dictService;
    @Autowired
    TaskProcessScheduler scheduler;

    /**
     * Replaces task row id with a manual send of definition 15401 to members M0003 and M0004;
     * send_time is sentDaysAgo days before now, minus one more hour, so 0 gives one hour ago and
     * 10 gives ten days and an hour ago.
     */
    private void manual(long id, int taskStatus, int mqState, int sentDaysAgo, String mqCouponJson) {
        jdbc.update("delete from t_coupon_manual where coupon_manual_id = ?", id);
        jdbc.update("insert into t_coupon_manual (coupon_manual_id, sys_company_id, sys_brand_id, task_name, coupon_definition_id,"
                + " member_condition, task_status, send_time, mq_state, mq_coupon_json) values (?, 1, 101, 'U task', '15401',"
                + " '{\"memberCodeList\":[\"M0003\",\"M0004\"]}', ?, date_sub(now(), interval ? day) - interval 1 hour, ?, ?)",
                id, taskStatus, sentDaysAgo, mqState, mqCouponJson);
    }

    private Map<String, Object> manual(long id) {
        return jdbc.queryForMap("select * from t_coupon_manual where coupon_manual_id = ?", id);
    }

    /**
     * Goes through Number so the check works whatever numeric type queryForMap returns for the
     * column.
     */
    private int mqState(long id) {
        return ((Number) manual(id).get("mq_state")).intValue();
    }

    @Test
    void x1TwoRunsInThreeResetTheMessageStateAndTheThirdSendsTheFailedBatchesAgain() throws Exception {
        definition(15401, 1, null);
        CouponDefinitionPOWithBLOBs def = definitionMapper.selectByPrimaryKey(15401L);
        // A value unique to this run; the request below copies it, so the definition and the
        // request in the stored JSON carry the same detail.
        def.setBatchSendCodeDetail(System.currentTimeMillis());
        SendCouponBatchRequestVO request = new SendCouponBatchRequestVO();
        request.setSysCompanyId(1L);
        request.setSysBrandId(101L);
        request.setSysBrandCode("B101");
        request.setBusinessId(15403L);
        request.setBusinessType("100");
        request.setBatchSendCode("U15403");
        request.setBatchSendCodeDetail(def.getBatchSendCodeDetail());
        request.setCouponDefinitionId(15401L);
        // Serialized below as the mq_coupon_json of task 15403; it is the batch the third run is
        // expected to send again.
        SendCouponFailContinueBO bo = new SendCouponFailContinueBO();
        bo.setDefinitionPOList(new ArrayList<>(Collections.singletonList(def)));
        bo.setRequestVOList(new ArrayList<>(Collections.singletonList(request)));
        jdbc.update("delete from t_coupon_batch_send_record where coupon_batch_send_record_id = 15403");
        // The batch record matches the request's batch code U15403; its send_num is checked after
        // the resend.
        jdbc.update("insert into t_coupon_batch_send_record (coupon_batch_send_record_id, sys_company_id, sys_brand_id, brand_code,"
                + " batch_send_code, biz_type, biz_code, create_date) values (15403, 1, 101, 'B101', 'U15403', '100', '15403', now())");
        // Four tasks: 15401 sent an hour ago with mq_state 1; 15402 the same but sent ten days
        // ago; 15403 with mq_state 0 and the batch JSON; 15404 with mq_state 0 and only a blank
        // where the JSON should be.
        manual(15401, 30, 1, 0, null);
        manual(15402, 30, 1, 10, null);
        manual(15403, 25, 0, 1, JSON.toJSONString(bo));
        manual(15404, 45, 0, 1, " ");
        // Removes the job's Redis key before the first run, so every test run counts its three
        // runs from the same state.
        redisTemplate.delete("coupon:job:sendCouponFailContinue_key");

        // On each of the first two runs, 15401 is set back to 1 and must be 0 afterwards, 15402
        // must keep 1 because it is older than 7 days, and 15403 must not be resent yet, so
        // mq_mbr_member_id stays null.
        for (int run = 1; run <= 2; run++) {
            jdbc.update("update t_coupon_manual set mq_state = 1 where coupon_manual_id = 15401");
            ReturnT<String> answer = failContinueJob.execute("");
            assertEquals(ReturnT.SUCCESS_CODE, answer.getCode());
            assertEquals(0, mqState(15401), "run " + run);
            assertEquals(1, mqState(15402), "sent more than 7 days ago, run " + run);
            assertNull(manual(15403).get("mq_mbr_member_id"));
        }

        assertEquals(ReturnT.SUCCESS_CODE, failContinueJob.execute("").getCode());
        // the failed batch went out again to the members of its condition (M0003, M0004: ids 3, 4), one page each
        Map<String, Object> task = manual(15403);
        assertEquals(1, ((Number) task.get("mq_state")).intValue());
        // The last member handled is M0004 (id 4); member_count 2 and send_num 2 match the two
        // members in the condition.
        assertEquals(4L, ((Number) task.get("mq_mbr_member_id")).longValue());
        assertEquals(2, ((Number) task.get("member_count")).intValue());
        assertEquals(2, jdbc.queryForObject("select send_num from t_coupon_batch_send_record where coupon_batch_send_record_id = 15403", Integer.class));
        // a task without its batch JSON is skipped and waits for the next retry
        assertEquals(0, mqState(15404));
        assertNull(manual(15404).get("mq_mbr_member_id"));
    }

    /** The progress reports for batch 15501 during this test. */
    private List<JSONObject> reports() {
        // The filter keeps reports of other batches recorded during the same run out of the
        // assertions.
        return recorded("SysBatchTaskRpc.updateTaskProgress", "").stream().filter(p -> p.getLongValue("batchId") == 15501).collect(Collectors.toList());
    }

    @Test
    void s2ProgressOfARegisteredTaskGoesToTheCentreServiceAndAFinishedTaskOnceWith100() throws Exception {
        TaskProcessHelper helper = new TaskProcessHelper();
        BatchTaskProcessBo task = new BatchTaskProcessBo();
        task.setBatchId(15501L);
        task.setSysCompanyId(1L);
        task.setSysBrandId(101L);
        // With a total of 8, three successes and one failure are 4 of 8, so the expected progress
        // is 50.
        task.setTotalNum(8L);
        helper.init("U15501", task);
        helper.stepSuccess("U15501", 3);
        helper.stepFail("U15501", 1);
        // Progress is reported asynchronously, so the test polls until a report with progress 50
        // appears instead of reading the reports at once.
        assertTrue(await(10, () -> reports().stream().anyMatch(p -> p.getIntValue("progress") == 50)));
        JSONObject running = reports().get(reports().size() - 1);
        // finishStatus 2 marks a task that is still running, as against 1 for a finished one.
        assertEquals(2, running.getIntValue("finishStatus"));
        assertEquals(3, running.getIntValue("success"));
        assertEquals(1, running.getIntValue("fail"));

        // 3 + 4 = 7 successes plus 1 failure makes 8, the total, so stepOver below ends the task.
        helper.stepSuccess("U15501", 4);
        // the first finished report fails: the task stays and is reported again
        SysBatchTaskRpc rpc = (SysBatchTaskRpc) ReflectionTestUtils.getField(scheduler, "sysBatchTaskRpc");
        AtomicInteger failed = new AtomicInteger();
        // Throws only on the first finished report for batch 15501; getAndIncrement counts every
        // finished attempt, including the ones passed on to the real rpc.
        ReflectionTestUtils.setField(scheduler, "sysBatchTaskRpc", (SysBatchTaskRpc) vo -> {
            if (Long.valueOf(15501).equals(vo.getBatchId()) && vo.getFinishStatus() == 1 && failed.getAndIncrement() == 0) {
                throw new IllegalStateException("centre service down");
            }
            return rpc.updateTaskProgress(vo);
        });
        try {
            helper.stepOver("U15501");
            // The test expects the task to leave the static task map only after a finished report
            // has gone through.
            assertTrue(await(10, () -> !TaskProcessHelper.queryTaskMap().containsKey("U15501")));
        } finally {
            // Restoring in finally gives the other tests the real rpc even if the await fails.
            ReflectionTestUtils.setField(scheduler, "sysBatchTaskRpc", rpc);
        }
        assertEquals(2, failed.get(), "finished reports tried: the failed one and the one after");
        // Waits for any later reports to arrive, so the count below would also catch a second
        // successful finished report.
        Thread.sleep(2500);
        List<JSONObject> all = reports();
        JSONObject last = all.get(all.size() - 1);
        assertEquals(100, last.getIntValue("progress"));
        assertEquals(1, last.getIntValue("finishStatus"));
        assertEquals(1, last.getIntValue("retryStatus"));
        assertEquals(7, last.getIntValue("success"));
        // The failed attempt threw before reaching the real rpc and was never recorded, so exactly
        // one finished report must remain.
        assertEquals(1, all.stream().filter(p -> p.getIntValue("finishStatus") == 1).count());
        // a step of a task that is no longer registered answers null
        assertNull(helper.stepSuccess("U15501", 1));
    }

    @Test
    void s1TheStartUpLoadAnswersTheDictionaryByGroupAndCode() {
        jdbc.update("delete from t_sys_code_value where group_value in ('U15601', 'U15602')");
        // Group U15601 has U2 at sort 1, U1 at sort 2 and U3 marked invalid; group U15602 reuses
        // code U1, which shows that lookups need both group and code.
        jdbc.update("insert into t_sys_code_value (group_value, group_name, code_value, code_name, sort, valid) values"
                + " ('U15601', 'U group', 'U1', 'U one', 2, 1), ('U15601', 'U group', 'U2', 'U two', 1, 1),"
                + " ('U15601', 'U group', 'U3', 'U gone', 3, 0), ('U15602', 'U other', 'U1', 'U other one', 1, 1)");
        dictService.init();
        assertEquals("U one", dictService.getSysCodeValue("U15601", "U1").getCodeName());
        assertEquals("U other one", dictService.getSysCodeValue("U15602", "U1").getCodeName());
        // U3 has valid 0, so the load is expected to leave it out.
        assertNull(dictService.getSysCodeValue("U15601", "U3"));
        // U2 comes first because its sort value 1 is lower than U1's 2.
        assertEquals("U2", dictService.getDicts("U15601").get(0).getCodeValue());
        assertEquals(2, dictService.getDictMap("U15601").size());
        // A comma-separated list of groups gives 2 valid codes in U15601 plus 1 in U15602, 3 in
        // all.
        assertEquals(3, dictService.getDictsBatch("U15601,U15602").values().stream().mapToInt(List::size).sum());

        jdbc.update("delete from t_sys_code_value where group_value in ('U15601', 'U15602')");
        // After the rows are gone, a second init must leave the group empty, so the load replaces
        // the earlier data rather than adding to it.
        dictService.init();
        assertTrue(dictService.getDicts("U15601").isEmpty());
    }
}
