// Stand-in for the xxl-job admin's "run this job now" call to an executor (the real admin is not available here).
package xxljobstandin;

import com.xxl.job.core.biz.ExecutorBiz;
import com.xxl.job.core.biz.model.LogResult;
import com.xxl.job.core.biz.model.ReturnT;
import com.xxl.job.core.biz.model.TriggerParam;
import com.xxl.job.core.enums.ExecutorBlockStrategyEnum;
import com.xxl.job.core.glue.GlueTypeEnum;
import com.xxl.rpc.remoting.net.params.XxlRpcRequest;
import com.xxl.rpc.remoting.net.params.XxlRpcResponse;
import com.xxl.rpc.serialize.Serializer;
import com.xxl.rpc.serialize.impl.HessianSerializer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Runs a job handler of a running executor once, the way the admin triggers it: a Hessian2
 * XxlRpcRequest for ExecutorBiz.run(TriggerParam) POSTed to http://HOST:PORT/. Prints the executor's
 * answer (ReturnT, 200 = accepted), then follows the run's log through ExecutorBiz.log until the run
 * ends and prints it; its last line holds the handler's ReturnT.
 * <p>
 * usage: RunJobHandler HANDLER [PARAM] [PORT]   (PORT default 9999; -Dxxl.job.executor.host (127.0.0.1),
 * -Dxxl.job.accessToken (empty), -Dxxl.job.wait.seconds (60) change the rest)
 * <br>exit code: 0 the run ended, 1 the executor refused it, 2 it did not end in time.
 */
public class RunJobHandler {

    private static final Serializer SERIALIZER = new HessianSerializer();
    /** The last line the executor writes to a run's log. */
    private static final String END_MARK = "xxl-job job execute end";

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: RunJobHandler HANDLER [PARAM] [PORT]");
            System.exit(64);
        }
        String handler = args[0];
        String param = args.length > 1 ? args[1] : "";
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 9999;
        String url = "http://" + System.getProperty("xxl.job.executor.host", "127.0.0.1") + ":" + port + "/";
        String accessToken = System.getProperty("xxl.job.accessToken", "");
        long waitMillis = Long.getLong("xxl.job.wait.seconds", 60L) * 1000;

        long now = System.currentTimeMillis();
        TriggerParam trigger = new TriggerParam();
        trigger.setJobId(Math.abs(handler.hashCode() % 100000) + 1);   // one job (and job thread) per handler
        trigger.setExecutorHandler(handler);
        trigger.setExecutorParams(param);
        trigger.setExecutorBlockStrategy(ExecutorBlockStrategyEnum.SERIAL_EXECUTION.name());
        trigger.setExecutorTimeout(0);
        trigger.setGlueType(GlueTypeEnum.BEAN.name());
        trigger.setLogId(now);
        trigger.setLogDateTime(now);
        trigger.setBroadcastIndex(0);
        trigger.setBroadcastTotal(1);

        ReturnT<?> run = (ReturnT<?>) call(url, accessToken, "run", new Class<?>[]{TriggerParam.class}, new Object[]{trigger});
        System.out.println("run " + handler + " on " + url + ": " + run);
        if (run == null || run.getCode() != ReturnT.SUCCESS_CODE) {
            System.exit(1);
        }

        int fromLine = 1;
        long deadline = System.currentTimeMillis() + waitMillis;
        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(500);
            ReturnT<?> log = (ReturnT<?>) call(url, accessToken, "log", new Class<?>[]{long.class, long.class, int.class},
                    new Object[]{now, now, fromLine});
            if (log == null || log.getCode() != ReturnT.SUCCESS_CODE || !(log.getContent() instanceof LogResult)) {
                continue;
            }
            LogResult result = (LogResult) log.getContent();
            if (result.getToLineNum() < fromLine || result.getLogContent() == null) {
                continue;
            }
            System.out.print(result.getLogContent().replace("<br>", "\n"));
            fromLine = result.getToLineNum() + 1;
            if (result.getLogContent().contains(END_MARK)) {
                System.out.println();
                System.exit(0);
            }
        }
        System.out.println("the run of " + handler + " did not end within " + waitMillis / 1000 + " s");
        System.exit(2);
    }

    /** One ExecutorBiz call over the executor's HTTP endpoint; answers its result. */
    private static Object call(String url, String accessToken, String method, Class<?>[] types, Object[] params) throws Exception {
        XxlRpcRequest request = new XxlRpcRequest();
        request.setRequestId(UUID.randomUUID().toString());
        request.setCreateMillisTime(System.currentTimeMillis());
        request.setAccessToken(accessToken);
        request.setClassName(ExecutorBiz.class.getName());
        request.setMethodName(method);
        request.setParameterTypes(types);
        request.setParameters(params);
        byte[] body = SERIALIZER.serialize(request);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(30000);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
        }
        XxlRpcResponse response = (XxlRpcResponse) SERIALIZER.deserialize(answer.toByteArray(), XxlRpcResponse.class);
        if (response.getErrorMsg() != null) {
            throw new IllegalStateException("executor error: " + response.getErrorMsg());
        }
        return response.getResult();
    }
}
