/*
 * Tests reading a cross-industry task's quantities and adding quantity to a finished task. task()
 * rebuilds a manual task and clears its detail and quantity rows, so every test starts from one
 * known task. Adding quantity is checked in three ways: its synchronous effects (a quantity record
 * and a raised member_count), the asynchronous pool fill that runs afterwards, and the refusals
 * for bad input or an unfinished task.
 */
package com.quatatec.couponservice.http1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.core.facade.service.SysCommonActionLogServiceImpl;
import com.quatatec.couponservice.ServiceTestBase;
import com.quatatec.utils.responseinfo.ResponseData;

/** H6 selectByManualId, H7 addAuantityByManualId. Lane http1 data: manual tasks and definitions 11201-11299. */
class CouponDifindustryQuantityRecordControllerTest extends ServiceTestBase {

    @Autowired
    private StringRedisTemplate redis;

    /**
     * Its actions() are searched for the entry that adding quantity writes.
     */
    @Autowired
    private SysCommonActionLogServiceImpl actionLog;

    private HttpHeaders signedIn;

    /**
     * The session name "h1 clerk" is what the quantity record must store as create_user_name.
     */
    @BeforeEach
    void signIn() {
        redis.opsForValue().set("token:h1-quantity", "{\"sysAccountId\":11200,\"sysCompanyId\":1,\"brandId\":101,\"name\":\"h1 clerk\"}");
        signedIn = new HttpHeaders();
        signedIn.set("token", "h1-quantity");
    }

    /** A cross-industry task of brand 101 empowering brand 102 for definition 11201. */
    private void task(long id, int memberCount, int successCount, int taskStatus) {
        jdbc.update("delete from t_coupon_manual where coupon_manual_id = ?", id);
        jdbc.update("delete from t_coupon_difindustry_send_detail where coupon_manual_id = ?", id);
        jdbc.update("delete from t_coupon_difindustry_quantity_record where coupon_manual_id = ?", id);
        jdbc.update("insert into t_coupon_manual (coupon_manual_id, sys_company_id, sys_brand_id, empower_brand_id, task_name, batch_num, coupon_definition_id,"
                + " member_count, success_count, task_status) values (?, 1, 101, 102, 'H1 task', ?, '11201', ?, ?, ?)",
                id, "H1B" + id, memberCount, successCount, taskStatus);
    }

    @Test
    void h6SelectByManualIdAnswersTotalUsedAndSurplus() {
        // Status 40 is the finished state to which the h7 success test waits for the task to
        // return.
        task(11201, 100, 30, 40);
        // The parameter name mnualId is spelled as the endpoint reads it.
        ResponseData<JsonNode> answer = rest.exchange("/couponDifindustryQuantityRecord/selectByManualId?mnualId=11201", HttpMethod.GET,
                new HttpEntity<>(signedIn), JSON_ANSWER).getBody();
        assertEquals(0, answer.getCode());
        assertEquals("H1B11201", answer.getData().get("batchNum").asText());
        assertEquals(100, answer.getData().get("totalQuantiy").asInt());
        assertEquals(30, answer.getData().get("useQuantiy").asInt());
        // Used is the success count, and surplus is 100 - 30 = 70.
        assertEquals(70, answer.getData().get("surplusQuantiy").asInt());
    }

    /** 1001 = one full chunk of 1000 plus 1: exactly 1001 pool rows. */
    @Test
    void h7AddQuantityRecordsItRaisesTheCountAndFillsThePool() throws InterruptedException {
        // A definition with a type and an ERP code, which the pool fill needs; the failure test
        // shows that a definition without a type cannot be filled.
        jdbc.update("delete from t_coupon_definition where coupon_definition_id = 11201");
        jdbc.update("insert into t_coupon_definition (coupon_definition_id, sys_company_id, sys_brand_id, coupon_name, coupon_definition_type,"
                + " erp_coupon_definition_code) values (11201, 1, 101, 'H1 pool', 1, 'H1ERP11201')");
        task(11202, 100, 30, 40);

        ResponseData<JsonNode> answer = add(11202, 1001);
        assertEquals(0, answer.getCode(), answer.getMessage());
        Map<String, Object> record = jdbc.queryForMap("select coupon_defintion_quantity, coupon_defintion_id, create_user_name, remark"
                + " from t_coupon_difindustry_quantity_record where coupon_manual_id = 11202");
        assertEquals(1001, record.get("coupon_defintion_quantity"));
        assertEquals(11201L, record.get("coupon_defintion_id"));
        assertEquals("h1 clerk", record.get("create_user_name"));
        // member_count is raised before the call returns: 100 + 1001 = 1101.
        assertEquals(1101, jdbc.queryForObject("select member_count from t_coupon_manual where coupon_manual_id = 11202", Integer.class));
        // The pool is filled after the call returns, so the test waits for member_num to reach
        // 1001 and for the status to be back at 40.
        assertTrue(await(30, () -> jdbc.queryForObject("select count(*) from t_coupon_manual where coupon_manual_id = 11202 and member_num >= 1001 and task_status = 40",
                Integer.class) == 1), "pool created and task finished again");
        assertEquals(1001, jdbc.queryForObject("select member_num from t_coupon_manual where coupon_manual_id = 11202", Integer.class));
        // Pool rows are unsent (status 0) placeholders for member '1' and guide 0, owned by the
        // empowered brand 102 with source 101; distinct codes prove 1001 separate coupons.
        assertEquals(1001, jdbc.queryForObject("select count(distinct coupon_code) from t_coupon_difindustry_send_detail where coupon_manual_id = 11202"
                + " and send_status = 0 and send_member_code = '1' and send_guide_id = 0 and sys_brand_id = 102 and source_brand_id = 101", Integer.class));
        // The action log entry must name module COUPONMANUAL and carry both the task id and the
        // added quantity.
        assertTrue(actionLog.actions().stream().anyMatch(a -> "COUPONMANUAL".equals(a.getModule())
                && a.getContent().contains("\"couponManual\":11202") && a.getContent().contains("\"addQuantiy\":1001")));
    }

    /** A pool that cannot be filled (a definition without a type) leaves the task send-failed, not finished. */
    @Test
    void h7AddQuantityMarksTheTaskFailedWhenThePoolCannotBeFilled() throws InterruptedException {
        // Gives definition 23201 a null coupon_definition_type, the case the pool fill cannot
        // handle.
        definition(23201, "coupon_definition_type", null);
        task(23201, 10, 0, 40);
        // task() always points at definition 11201, so the task is repointed at the broken
        // definition here.
        jdbc.update("update t_coupon_manual set coupon_definition_id = '23201' where coupon_manual_id = 23201");
        assertEquals(0, add(23201, 5).getCode());
        // The call itself succeeds; the failure only shows later as status 25, with no detail rows
        // written.
        assertTrue(await(30, () -> count("select task_status from t_coupon_manual where coupon_manual_id = 23201") == 25), "task send-failed");
        assertEquals(0, count("select count(*) from t_coupon_difindustry_send_detail where coupon_manual_id = 23201"));
    }

    @Test
    void addQuantityRefusesANonPositiveQuantityAndAnUnfinishedTask() {
        // Status 30 is a task that has not finished.
        task(11203, 10, 0, 30);
        // null, zero and negative quantities are each refused with code 1 and the same message.
        for (Integer quantity : new Integer[] {null, 0, -5}) {
            ResponseData<JsonNode> answer = add(11203, quantity);
            assertEquals(1, answer.getCode());
            assertEquals("数量不能为空或者小于1", answer.getMessage());
        }
        // A valid quantity is still refused because the task has not finished.
        ResponseData<JsonNode> sending = add(11203, 5);
        assertEquals(1, sending.getCode());
        assertEquals("执行完成才允许追加数量", sending.getMessage());
        // The refusals leave no quantity record and keep member_count at 10.
        assertEquals(0, jdbc.queryForObject("select count(*) from t_coupon_difindustry_quantity_record where coupon_manual_id = 11203", Integer.class));
        assertEquals(10, jdbc.queryForObject("select member_count from t_coupon_manual where coupon_manual_id = 11203", Integer.class));
    }

    /**
     * Posts with the session headers; the key couponDefintionQuantity is spelled as the request
     * body reads it, and the quantity may be null.
     */
    private ResponseData<JsonNode> add(long manualId, Integer quantity) {
        Map<String, Object> body = new HashMap<>();
        body.put("couponManualId", manualId);
        body.put("couponDefintionQuantity", quantity);
        body.put("remark", "H1 more");
        return rest.exchange("/couponDifindustryQuantityRecord/addAuantityByManualId", HttpMethod.POST, new HttpEntity<>(body, signedIn), JSON_ANSWER).getBody();
    }
}
