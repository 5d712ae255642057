// Stand-in for the xxl-job admin (its "add a job" form and the API its executors call; the real admin is not available here).
package peerstandin.xxljob;

import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.glue.GlueTypeEnum;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import peerstandin.support.Recorder;

/**
 * The admin at http://localhost:9100/xxl-job-admin (xxl.job.admin.addresses).
 * <ul>
 * <li>POST /jobinfo/add (form fields of a job): records the job as "XxlJobAdmin.jobinfoAdd" and answers
 * ReturnT {code 200, content: the job's id}; code 500 when jobCron, jobDesc, author or (for glueType BEAN)
 * executorHandler is missing.</li>
 * <li>POST /api/registry, /api/registryRemove, /api/callback (JSON, sent by the executor): answered SUCCESS;
 * each callback entry (the result of a run) is recorded as "AdminBiz.callback".</li>
 * </ul>
 */
@RestController
@RequestMapping("/xxl-job-admin")
public class XxlJobAdminController {

    private final Recorder recorder;

    public XxlJobAdminController(Recorder recorder) {
        this.recorder = recorder;
    }

    @PostMapping("/jobinfo/add")
    public Map<String, Object> add(@RequestParam MultiValueMap<String, String> form) {
        Map<String, String> job = form.toSingleValueMap();
        for (String field : Arrays.asList("jobCron", "jobDesc", "author")) {
            if (StringUtils.isBlank(job.get(field))) {
                return answer(ReturnT.FAIL_CODE, field + " missing", null);
            }
        }
        if (GlueTypeEnum.BEAN.name().equals(job.get("glueType")) && StringUtils.isBlank(job.get("executorHandler"))) {
            return answer(ReturnT.FAIL_CODE, "executorHandler missing", null);
        }
        int id = recorder.record("XxlJobAdmin.jobinfoAdd", job);
        return answer(ReturnT.SUCCESS_CODE, null, String.valueOf(id));
    }

    /** The results of runs (a JSON list of HandleCallbackParam: logId, logDateTim, executeResult). */
    @PostMapping("/api/callback")
    public Map<String, Object> callback(@RequestBody List<Map<String, Object>> results) {
        for (Map<String, Object> result : results) {
            recorder.record("AdminBiz.callback", result);
        }
        return answer(ReturnT.SUCCESS_CODE, null, null);
    }

    /** The executor's registration heartbeat and its removal at shutdown. */
    @PostMapping({"/api/registry", "/api/registryRemove"})
    public Map<String, Object> registry(@RequestBody Map<String, Object> registryParam) {
        return answer(ReturnT.SUCCESS_CODE, null, null);
    }

    /** A ReturnT as JSON: code, msg, content. */
    private static Map<String, Object> answer(int code, String msg, Object content) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("content", content);
        return answer;
    }
}
