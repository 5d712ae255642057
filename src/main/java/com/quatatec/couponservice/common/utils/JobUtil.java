package com.quatatec.couponservice.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatatec.couponfacade.models.vo.SendCouponBatchRequestVO;
import com.xxl.job.core.biz.model.ReturnT;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * Jobs added to the xxl-job admin (its "add a job" form, POST {xxl.job.admin.addresses}/jobinfo/add).
 */
@Component
public class JobUtil {

    private static final Logger log = LoggerFactory.getLogger(JobUtil.class);

    /** The handler the admin runs at the send time, with the request as parameter. */
    public static final String SEND_COUPON_BATCH_JOB_HANDLER = "sendCouponBatchJobHandler";

    @Value("${xxl.job.admin.addresses:}")
    private String adminAddresses;

    /** Id of this executor's group in the admin. */
    @Value("${xxl.job.admin.jobGroup:1}")
    private int jobGroup;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Schedules the batch once at its send time: a job whose cron names that second (with the
     * year), handler sendCouponBatchJobHandler and the request as JSON parameter. Answers the
     * admin's ReturnT (content: the new job's id); FAIL without an admin address or send time.
     */
    public ReturnT<String> addSendCouponBatchJob(SendCouponBatchRequestVO requestVO) {
        String address = StringUtils.trimToEmpty(StringUtils.substringBefore(StringUtils.trimToEmpty(adminAddresses), ","));
        if (address.isEmpty() || requestVO.getSendTime() == null) {
            log.error("send batch {} not scheduled: admin address '{}', send time {}", requestVO.getBusinessId(), address, requestVO.getSendTime());
            return new ReturnT<>(ReturnT.FAIL_CODE, "no admin address or send time");
        }
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("jobGroup", String.valueOf(jobGroup));
        form.add("jobCron", new SimpleDateFormat("ss mm HH dd MM ? yyyy").format(requestVO.getSendTime()));
        form.add("jobDesc", "定时发券 " + requestVO.getBusinessType() + "-" + requestVO.getBusinessId()
                + (requestVO.getBusinessName() == null ? "" : " " + requestVO.getBusinessName()));
        form.add("author", StringUtils.defaultIfBlank(requestVO.getCreateUserName(), "coupon"));
        form.add("executorRouteStrategy", "FIRST");
        form.add("executorHandler", SEND_COUPON_BATCH_JOB_HANDLER);
        form.add("executorParam", JSON.toJSONString(requestVO));
        form.add("executorBlockStrategy", "SERIAL_EXECUTION");
        form.add("executorTimeout", "0");
        form.add("executorFailRetryCount", "0");
        form.add("glueType", "BEAN");
        form.add("triggerStatus", "1");
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        String url = StringUtils.removeEnd(address, "/") + "/jobinfo/add";
        try {
            String body = restTemplate.postForObject(url, new HttpEntity<>(form, headers), String.class);
            JSONObject answer = JSONObject.parseObject(body);
            ReturnT<String> returnT = new ReturnT<>(answer.getIntValue("code"), answer.getString("msg"));
            returnT.setContent(answer.getString("content"));
            log.info("send batch {} scheduled at {}: {}", requestVO.getBusinessId(), form.getFirst("jobCron"), returnT);
            return returnT;
        } catch (Exception e) {
            log.error("send batch " + requestVO.getBusinessId() + " not scheduled: " + url, e);
            return new ReturnT<>(ReturnT.FAIL_CODE, e.getMessage());
        }
    }
}
