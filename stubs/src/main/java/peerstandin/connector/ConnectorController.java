// Stand-in for the offline ERP connector (the real server is not available here).
package peerstandin.connector;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.quatatec.connectorservice.entity.Result;
import com.quatatec.connectorservice.entity.common.CouponBatchBindRequestVO;
import com.quatatec.connectorservice.entity.common.CouponBatchRequestVO;
import com.quatatec.connectorservice.entity.common.CouponBindRequestVO;
import com.quatatec.connectorservice.entity.common.CouponRequestVO;
import com.quatatec.connectorservice.interfaces.rpc.ConnectorServiceFeign;
import com.quatatec.couponfacade.models.vo.CouponStatusUpdateBatchRequestVO;

import peerstandin.support.Answers;
import peerstandin.support.Recorder;

/**
 * The ERP keeps every coupon code it has accepted (in memory, for the life of the stand-in) and accepts each code
 * once: a code it already holds, or a blank one, fails. Single pushes answer code 0 with the code as tData, or
 * code 1 with the reason. Batch pushes answer each coupon's outcome in tData (success and fail code lists); the
 * call itself fails only when no coupon of the batch was accepted. Every push is recorded (accepted or not).
 */
@RestController
@RequestMapping("/connector")
public class ConnectorController implements ConnectorServiceFeign {

    private final Recorder recorder;
    /** the coupon codes accepted so far */
    private final Set<String> accepted = ConcurrentHashMap.newKeySet();

    public ConnectorController(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public Result<Object> singlecoupon(CouponRequestVO coupon) {
        return single("ConnectorServiceFeign.singlecoupon", coupon == null ? null : coupon.getCouponCode(), coupon);
    }

    @Override
    public Result<Object> singleCouponBind(CouponBindRequestVO bind) {
        return single("ConnectorServiceFeign.singleCouponBind", bind == null ? null : bind.getCouponCode(), bind);
    }

    @Override
    public Result<CouponStatusUpdateBatchRequestVO> batchcouponsync(CouponBatchRequestVO batch) {
        return batch("ConnectorServiceFeign.batchcouponsync", codes(batch), batch);
    }

    @Override
    public Result<CouponStatusUpdateBatchRequestVO> batchEmpCouponSync(CouponBatchRequestVO batch) {
        return batch("ConnectorServiceFeign.batchEmpCouponSync", codes(batch), batch);
    }

    @Override
    public Result<CouponStatusUpdateBatchRequestVO> batchCouponBindSync(CouponBatchBindRequestVO batch) {
        List<String> codes = new ArrayList<>();
        if (batch != null && batch.getList() != null) {
            batch.getList().forEach(b -> codes.add(b.getCouponCode()));
        }
        return batch("ConnectorServiceFeign.batchCouponBindSync", codes, batch);
    }

    private static List<String> codes(CouponBatchRequestVO batch) {
        List<String> codes = new ArrayList<>();
        if (batch != null && batch.getList() != null) {
            batch.getList().forEach(c -> codes.add(c.getCouponCode()));
        }
        return codes;
    }

    /** null if the code was accepted now, else why not. */
    private String accept(String code) {
        if (code == null || code.trim().isEmpty()) {
            return "券号为空";
        }
        return accepted.add(code) ? null : "券号已存在: " + code;
    }

    private Result<Object> single(String call, String code, Object request) {
        Result<Object> r = new Result<>();
        String refused = accept(code);
        int seq = recorder.record(call, request);
        if (refused == null) {
            r.setCode(Answers.SUCCESS);
            r.setMessage("accepted #" + seq);
            r.setTData(code);
        } else {
            r.setCode(Answers.FAILED);
            r.setMessage(refused + " #" + seq);
        }
        return r;
    }

    private Result<CouponStatusUpdateBatchRequestVO> batch(String call, List<String> codes, Object request) {
        CouponStatusUpdateBatchRequestVO status = new CouponStatusUpdateBatchRequestVO();
        status.setSuccessCouponCodeList(new ArrayList<>());
        status.setFailCouponCodeList(new ArrayList<>());
        List<String> reasons = new ArrayList<>();
        for (String code : codes) {
            String refused = accept(code);
            if (refused == null) {
                status.getSuccessCouponCodeList().add(code);
            } else {
                status.getFailCouponCodeList().add(code);
                reasons.add(refused);
            }
        }
        status.setFailReason(reasons.isEmpty() ? null : String.join("; ", reasons));
        int seq = recorder.record(call, request);
        Result<CouponStatusUpdateBatchRequestVO> r = new Result<>();
        r.setTData(status);
        if (status.getSuccessCouponCodeList().isEmpty()) {
            r.setCode(Answers.FAILED);
            r.setMessage((codes.isEmpty() ? "批次没有券" : status.getFailReason()) + " #" + seq);
        } else {
            r.setCode(Answers.SUCCESS);
            r.setMessage("accepted " + status.getSuccessCouponCodeList().size() + ", failed "
                    + status.getFailCouponCodeList().size() + " #" + seq);
        }
        return r;
    }
}
