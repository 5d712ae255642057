package com.quatatec.couponservice;

import cn.quatatec.rocketmq.spring.core.producer.Destination;
import cn.quatatec.rocketmq.spring.core.producer.RocketMQTemplate;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.couponfacade.models.po.CouponBatchSendRecordPO;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.ActiveProfiles;

import com.quatatec.utils.responseinfo.ResponseData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up of all service tests: the whole service on a random port with the profiles of
 * the README's start command, against the servers of `bash stubs/servers.sh start`. Every test
 * class extends this one unchanged, so the suite starts the service once.
 */
@SpringBootTest(classes = CouponServiceApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ActiveProfiles({"coupon", "TOPIC_1", "TOPIC_2", "TOPIC_3", "TOPIC_4"})
public abstract class ServiceTestBase {

    /** The peer stand-in (other services' answers; GET /_recorded lists what the service delivered to them). */
    protected static final String PEER = "http://127.0.0.1:9100";
    protected static final ParameterizedTypeReference<ResponseData<JsonNode>> JSON_ANSWER = new ParameterizedTypeReference<ResponseData<JsonNode>>() {
    };
    protected static final ParameterizedTypeReference<ResponseData<String>> STRING_ANSWER = new ParameterizedTypeReference<ResponseData<String>>() {
    };

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected RocketMQTemplate rocketMQTemplate;

    /** When this test began (JUnit makes an instance per test): older peer records belong to other tests or runs. */
    private final long started = System.currentTimeMillis();

    /** Waits up to the given seconds for work done asynchronously (a consumed message); false if it never came. */
    protected static boolean await(int seconds, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(200)) {
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return done.getAsBoolean();
    }

    /** POSTs body (may be null) to url and reads the answer as ResponseData of the given type. */
    protected <T> ResponseData<T> post(String url, Object body, ParameterizedTypeReference<ResponseData<T>> type, Object... uriVars) {
        return rest.exchange(url, HttpMethod.POST, new HttpEntity<>(body), type, uriVars).getBody();
    }

    /** Publishes body to topic (tag may be null) through the running broker. */
    protected void publish(String topic, String tag, Object body) {
        rocketMQTemplate.send(new Destination(topic, tag, null), body);
    }

    /** A message body as the producers build it from key, value, ...: each value as a JSON string (a String as it is). */
    protected static JSONObject messageBody(Object... keyAndValue) {
        JSONObject body = new JSONObject();
        for (int i = 0; i < keyAndValue.length; i += 2) {
            body.put((String) keyAndValue[i], keyAndValue[i + 1] instanceof String ? keyAndValue[i + 1] : JSON.toJSONString(keyAndValue[i + 1]));
        }
        return body;
    }

    /** The payloads the peer stand-in recorded under name (every name when null) during this test that mention text, oldest first. */
    protected List<JSONObject> recorded(String name, String text) {
        List<JSONObject> out = new ArrayList<>();
        for (Object o : JSON.parseArray(rest.getForObject(PEER + "/_recorded" + (name == null ? "" : "?name=" + name), String.class))) {
            JSONObject payload = ((JSONObject) o).getJSONObject("payload");
            if (((JSONObject) o).getLongValue("at") >= started && payload.toJSONString().contains(text)) {
                out.add(payload);
            }
        }
        return out;
    }

    /** The number the query answers (a count, a status...). */
    protected int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    /** The status of the coupon with this code. */
    protected int status(String code) {
        return count("select coupon_status from t_coupon_entity where coupon_code = ?", code);
    }

    /**
     * A fresh coupon definition of company 1 / brand 101 (name 券ID, codes DID and ERP EID, type 1, money 10, valid 7 days
     * from issue, started), with the columns given as name, value, ... set over those.
     */
    protected void definition(long id, Object... columnAndValue) {
        Map<String, Object> columns = new LinkedHashMap<>();
        columns.put("coupon_definition_id", id);
        columns.put("sys_company_id", 1);
        columns.put("sys_brand_id", 101);
        columns.put("brand_code", "B101");
        columns.put("coupon_definition_code", "D" + id);
        columns.put("erp_coupon_definition_code", "E" + id);
        columns.put("coupon_name", "券" + id);
        columns.put("coupon_definition_type", 1);
        columns.put("preferential_type", 1);
        columns.put("money", 10);
        columns.put("valid_type", 2);
        columns.put("valid_day", 7);
        columns.put("status", 1);
        columns.put("info", "test coupon");
        columns.put("create_date", new Date());
        for (int i = 0; i < columnAndValue.length; i += 2) {
            columns.put((String) columnAndValue[i], columnAndValue[i + 1]);
        }
        jdbc.update("delete from t_coupon_definition where coupon_definition_id = ?", id);
        jdbc.update("insert into t_coupon_definition (" + String.join(", ", columns.keySet()) + ") values ("
                + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", columns.values().toArray());
    }

    /** A fresh manual send task (company 1, brand 101, status 30) for definition id, with its member condition and copies per staff. */
    protected void manual(long id, String memberCondition, Integer singleEmpBindNum) {
        jdbc.update("delete from t_coupon_manual where coupon_manual_id = ?", id);
        jdbc.update("insert into t_coupon_manual (coupon_manual_id, sys_company_id, sys_brand_id, empower_brand_id, task_name,"
                + " batch_num, coupon_definition_id, member_condition, single_emp_bind_num, task_status, create_date)"
                + " values (?, 1, 101, 101, 'test task', ?, ?, ?, ?, 30, now())", id, "B" + id, String.valueOf(id),
                memberCondition, singleEmpBindNum);
    }

    /** A fresh batch send record (company 1, brand 101) of business type bizType for task id, as the producers pass it on. */
    protected CouponBatchSendRecordPO batch(long id, String bizType) {
        jdbc.update("delete from t_coupon_batch_send_record where coupon_batch_send_record_id = ?", id);
        jdbc.update("insert into t_coupon_batch_send_record (coupon_batch_send_record_id, sys_company_id, sys_brand_id, brand_code,"
                + " batch_send_code, biz_type, biz_code, create_date) values (?, 1, 101, 'B101', ?, ?, ?, now())",
                id, "BS" + id, bizType, String.valueOf(id));
        CouponBatchSendRecordPO po = new CouponBatchSendRecordPO();
        po.setCouponBatchSendRecordId(id);
        po.setSysCompanyId(1L);
        po.setSysBrandId(101L);
        po.setBrandCode("B101");
        po.setBatchSendCode("BS" + id);
        po.setBizType(bizType);
        po.setBizCode(String.valueOf(id));
        po.setSendNum(0);
        return po;
    }

    /** A temporary xlsx of staff codes under the header "staffCode", as a staff task's member condition names it. */
    protected static File staffFile(String... codes) throws IOException {
        File file = File.createTempFile("staff", ".xlsx");
        try (XSSFWorkbook book = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
            XSSFSheet sheet = book.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("staffCode");
            for (int i = 0; i < codes.length; i++) {
                sheet.createRow(i + 1).createCell(0).setCellValue(codes[i]);
            }
            book.write(out);
        }
        return file;
    }
}
