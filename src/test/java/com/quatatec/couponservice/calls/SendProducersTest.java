/*
 * Checks that the send-flow producers publish to RocketMQ by reading the topic back with a pull
 * consumer. Before each test, the end offset of every queue is noted. published() scans each queue
 * from that offset, keeps messages whose batchPO bizCode matches, and returns their requestVO
 * objects. awaitPublished polls until enough messages show up. Database rows, a Redis flag and a
 * recorded job-scheduling call are checked alongside. The reader is created in @BeforeEach and
 * shut down in @AfterEach, so each test reads only what it caused.
 */
package com.quatatec.couponservice.calls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.bo.SendCouponDifindustryBo;
import com.quatatec.couponfacade.models.po.CouponDefinitionPOWithBLOBs;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.quatatec.couponservice.common.constants.SysResponseEnum;
import com.quatatec.couponservice.mappers.CouponDefinitionPOMapper;
import com.quatatec.couponservice.service.CouponDifindustryService;
import com.quatatec.couponservice.service.SendCouponMqService;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.rocketmq.client.consumer.DefaultMQPullConsumer;
import org.apache.rocketmq.client.consumer.PullResult;
import org.apache.rocketmq.client.consumer.PullStatus;
import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.common.message.MessageQueue;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;

/** P7 the producers of the send flows (tasks 16501-16506); messages read back from the broker (sends below 100 go to TOPIC). */
class SendProducersTest extends CallsTestSupport {

    /**
     * The reader only watches this topic, so a flow that published elsewhere would show up as no
     * messages.
     */
    private static final String TOPIC = "quatatec_topic_send_coupon1";

    @Autowired
    SendCouponMqService sendCouponMqService;
    @Autowired
    CouponDifindustryService difindustryService;
    @Autowired
    CouponDefinitionPOMapper definitionMapper;
    @Autowired
    StringRedisTemplate redis;
    @Value("${rocketmq.name-server}")
    String nameServer;

    private DefaultMQPullConsumer reader;
    /**
     * Queue-to-start-offset map filled before each test, so messages from earlier runs are
     * skipped.
     */
    private final Map<MessageQueue, Long> from = new HashMap<>();

    @BeforeEach
    void markTheTopicEnd() throws Exception {
        // A unique instance name keeps each test's client id distinct within the JVM.
        reader = new DefaultMQPullConsumer("calls_reader");
        reader.setNamesrvAddr(nameServer);
        reader.setInstanceName("calls_reader_" + System.nanoTime());
        reader.start();
        // maxOffset is the next offset to be written, so reading starts with the first message
        // sent after this point.
        for (MessageQueue q : reader.fetchSubscribeMessageQueues(TOPIC)) {
            from.put(q, reader.maxOffset(q));
        }
    }

    @AfterEach
    void closeReader() {
        reader.shutdown();
    }

    /** The requestVO of each message with tag published since the test began for the batch record of bizCode. */
    private List<JSONObject> published(String tag, long bizCode) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (Map.Entry<MessageQueue, Long> e : from.entrySet()) {
            // Pulls 64 messages at a time from the noted offset and stops at the first result that
            // is not FOUND, such as no new messages.
            for (long offset = e.getValue(); ; ) {
                // The tag serves as the subscription expression, so only messages with that tag
                // are returned.
                PullResult r = reader.pull(e.getKey(), tag, offset, 64);
                if (r.getPullStatus() != PullStatus.FOUND) {
                    break;
                }
                for (MessageExt m : r.getMsgFoundList()) {
                    JSONObject body = JSON.parseObject(new String(m.getBody(), StandardCharsets.UTF_8));
                    // batchPO and requestVO are JSON strings inside the body and are parsed
                    // separately. bizCode is compared as a string, so a numeric or string form
                    // both match.
                    if (String.valueOf(bizCode).equals(JSON.parseObject(body.getString("batchPO")).getString("bizCode"))) {
                        out.add(JSON.parseObject(body.getString("requestVO")));
                    }
                }
                // Moves on to the offset after the last pulled message.
                offset = r.getNextBeginOffset();
            }
        }
        return out;
    }

    private List<JSONObject> awaitPublished(int n, String tag, long bizCode) throws Exception {
        // Polls up to 50 times 200 ms (about 10 seconds), then returns whatever is there. A
        // shortfall then fails at the caller's assertion with the actual count.
        for (int i = 0; i < 50 && published(tag, bizCode).size() < n; i++) {
            Thread.sleep(200);
        }
        return published(tag, bizCode);
    }

    /**
     * Returns the stored definition row, which the producers take as input.
     */
    private CouponDefinitionPOWithBLOBs def(long id, int useChannel) {
        definition(id, 101, useChannel);
        return definitionMapper.selectByPrimaryKey(id);
    }

    private static SendCouponBatchRequestVO request(long businessId, String businessType, Integer totalNumber) {
        SendCouponBatchRequestVO vo = new SendCouponBatchRequestVO();
        vo.setSysCompanyId(1L);
        vo.setSysBrandId(101L);
        vo.setSysBrandCode("B101");
        vo.setBusinessId(businessId);
        vo.setBusinessType(businessType);
        // The current time in milliseconds gives each request its own detail code.
        vo.setBatchSendCodeDetail(System.currentTimeMillis());
        vo.setTotalNumber(totalNumber);
        return vo;
    }

    /**
     * Flattens memberListManual across all messages into member codes, in the order the messages
     * were read.
     */
    private static List<String> members(List<JSONObject> requests) {
        return requests.stream().flatMap(r -> r.getJSONArray("memberListManual").toJavaList(MemberInfoSimpleVO.class).stream())
                .map(MemberInfoSimpleVO::getMemberCode).collect(Collectors.toList());
    }

    @Test
    void batchSendPublishesOneMessagePerPageOfTheTaskMembers() throws Exception {
        // Task 16501 selects two members by code.
        manual(16501, "{\"brandId\":101,\"memberCodeList\":[\"M0001\",\"M0002\"]}", null);
        sendCouponMqService.sendCouponBatchOfflineNow(def(16501, 1), request(16501, "100", null), batch(16501, "100"), 0L);
        // Two messages are awaited, and together they must carry M0001 then M0002.
        List<JSONObject> sent = awaitPublished(2, "tagOnlineSendCouponService", 16501);
        assertEquals(Arrays.asList("M0001", "M0002"), members(sent));
        // totalNumber was left null in the request and is published as the task's member count of
        // 2.
        assertEquals(2, sent.get(0).getIntValue("totalNumber"));
        Map<String, Object> task = jdbc.queryForMap("select member_count, mq_mbr_member_id, mq_state from t_coupon_manual where coupon_manual_id = 16501");
        // mq_mbr_member_id is widened to long since the driver's numeric type can vary. The task
        // records 2 members, a member marker of 2 and mq_state 1.
        assertEquals(Arrays.asList(2, 2L, 1), Arrays.asList(task.get("member_count"), ((Number) task.get("mq_mbr_member_id")).longValue(), task.get("mq_state")));
        // The batch record's send_num holds the 2 members sent.
        assertEquals(2, (int) jdbc.queryForObject("select send_num from t_coupon_batch_send_record where coupon_batch_send_record_id = 16501", Integer.class));
    }

    @Test
    void preCouponsAndStaffCouponsPublishOneMessageEach() throws Exception {
        manual(16502, null, null);
        // Business type 110 with totalNumber 3 gives three messages, one per coupon.
        sendCouponMqService.sendPreCouponOrEmpCouponMq(def(16502, 2), request(16502, "110", 3), batch(16502, "110"));
        assertEquals(3, awaitPublished(3, "tagPreEmpSendCouponService", 16502).size());

        // Two staff codes with 2 copies each give four messages, two per guide.
        File staff = staffFile("G5001", "G5002");
        manual(16503, staff.getAbsolutePath(), 2);
        sendCouponMqService.sendPreCouponOrEmpCouponMq(def(16503, 1), request(16503, "120", 0), batch(16503, "120"));
        List<JSONObject> sent = awaitPublished(4, "tagPreEmpOnlineSendCouponService", 16503);
        // Sorted because messages are read queue by queue, not in send order.
        assertEquals(Arrays.asList("G5001", "G5001", "G5002", "G5002"), sent.stream().map(r -> r.getString("staffCode")).sorted().collect(Collectors.toList()));
        assertTrue(staff.delete());
    }

    /** Task id, asked to stop, with an old coupon of memberCode: its send stops, clears the flag and voids the coupon. */
    private void stopsAnObsoleteTask(long id, String memberCondition, Integer copies, String memberCode, String bizType, int useChannel) throws Exception {
        // Seeds an old valid coupon (status 10) for the task and raises the stop flag in Redis
        // before sending.
        manual(id, memberCondition, copies);
        jdbc.update("delete from t_coupon_entity where send_business_id = ?", id);
        jdbc.update("insert into t_coupon_entity (coupon_code, sys_company_id, sys_brand_id, coupon_definition_id, member_code, send_business_id,"
                + " send_type, coupon_status, valid, create_date) values (?, 1, 101, ?, ?, ?, ?, 10, 1, now())", "P" + id + "-OLD", String.valueOf(id), memberCode, id, bizType);
        redis.opsForValue().set("OBSOLETE_SEND_COUPON_TASK_ID_" + id, "1");
        sendCouponMqService.sendPreCouponOrEmpCouponMq(def(id, useChannel), request(id, bizType, 5), batch(id, bizType));
        // The send consumes the flag, so the next run of the task is not stopped.
        assertFalse(redis.hasKey("OBSOLETE_SEND_COUPON_TASK_ID_" + id));
        assertEquals(false, jdbc.queryForObject("select valid from t_coupon_entity where coupon_code = ?", Boolean.class, "P" + id + "-OLD"));
    }

    @Test
    void anObsoleteTaskStopsAndItsPreOrStaffCouponsAreVoided() throws Exception {
        // The pre-coupon case: business type 110, use channel 2, old coupon for member code "1".
        stopsAnObsoleteTask(16504, null, null, "1", "110", 2);
        // One message still goes out for task 16504 even though the task was stopped.
        assertEquals(1, awaitPublished(1, "tagPreEmpSendCouponService", 16504).size());
        File staff = staffFile("G5001", "G5002");
        // The staff case: business type 120, use channel 1, old coupon for guide G5001, under a
        // separate task id.
        stopsAnObsoleteTask(24504, staff.getAbsolutePath(), 2, "G5001", "120", 1);
        assertTrue(staff.delete());
    }

    @Test
    void difindustrySendNowSchedulesLaterOrRefusesAnUnknownType() throws Exception {
        SendCouponDifindustryBo bo = new SendCouponDifindustryBo();
        bo.setCouponDefinitionPOWithBLOBs(def(16505, 1));
        bo.setSysCompanyId(1L);
        bo.setSysBrandId(101L);
        bo.setSourceBrandId(102L);
        bo.setSourceBusinessId(16505L);
        bo.setIsDeductionQuantity((byte) 0);
        SendCouponBatchRequestVO now = request(16505, "130", null);
        // Send type 1 sends at once: it writes a batch record and publishes a message.
        now.setSendType((byte) 1);
        now.setMemberListManual(Arrays.asList(new MemberInfoSimpleVO(), new MemberInfoSimpleVO()));
        now.getMemberListManual().get(0).setMemberCode("M0001");
        now.getMemberListManual().get(1).setMemberCode("M0002");
        // Detail rows go first through a subquery on the record, which the next statement deletes.
        jdbc.update("delete from t_coupon_batch_send_detail where coupon_batch_send_record_id in (select coupon_batch_send_record_id from t_coupon_batch_send_record where biz_code = '16505')");
        jdbc.update("delete from t_coupon_batch_send_record where biz_code = '16505'");
        // A mutable list is passed here; the unknown-type call below passes an immutable singleton
        // list.
        assertEquals(SysResponseEnum.SUCCESS.getCode(), difindustryService.sendDifindustryCouponBySendType(new ArrayList<>(Collections.singletonList(bo)), now).getCode());
        Map<String, Object> record = jdbc.queryForMap("select coupon_batch_send_record_id id, biz_type, coupon_definition_ids from t_coupon_batch_send_record where biz_code = '16505'");
        // The record stores business type 130 and the single definition id as text.
        assertEquals(Arrays.asList("130", "16505"), Arrays.asList(record.get("biz_type"), record.get("coupon_definition_ids")));
        assertEquals("16505", jdbc.queryForObject("select coupon_definition_id from t_coupon_batch_send_detail where coupon_batch_send_record_id = ?", String.class, record.get("id")));
        List<JSONObject> sent = awaitPublished(1, "tagDifindustryCouponService", 16505);
        assertEquals(Arrays.asList("M0001", "M0002"), members(sent));
        // Each published member carries a phone number that the request did not set.
        assertEquals("13800000002", sent.get(0).getJSONArray("memberListManual").getJSONObject(1).getString("phone"));

        manual(16506, null, null);
        SendCouponBatchRequestVO later = request(16506, "100", null);
        // Send type 2 with a time one day ahead schedules a job instead of publishing. Task 16506
        // is then expected at status 20.
        later.setSendType((byte) 2);
        later.setSendTime(new Date(System.currentTimeMillis() + 86400000L));
        assertEquals(SysResponseEnum.SUCCESS.getCode(), difindustryService.sendDifindustryCouponBySendType(new ArrayList<>(Collections.singletonList(bo)), later).getCode());
        assertEquals(20, (int) jdbc.queryForObject("select task_status from t_coupon_manual where coupon_manual_id = 16506", Integer.class));
        // The pattern seconds, minutes, hours, day, month, "?" and year pins the job to the one
        // send time, so it fires once.
        String cron = new SimpleDateFormat("ss mm HH dd MM ? yyyy").format(later.getSendTime());
        // The job must carry that cron and an executor parameter naming business 16506.
        assertTrue(recorded("XxlJobAdmin.jobinfoAdd", "").stream().anyMatch(job -> cron.equals(job.getString("jobCron"))
                && JSON.parseObject(job.getString("executorParam")).getLongValue("businessId") == 16506L));

        // Send type 9 is neither 1 nor 2 and is refused with the expected message.
        later.setSendType((byte) 9);
        assertEquals("发券类型不存在", difindustryService.sendDifindustryCouponBySendType(Collections.singletonList(bo), later).getMessage());
    }
}
