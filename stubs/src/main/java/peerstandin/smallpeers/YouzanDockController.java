// Stand-in for the third-party dock service's Youzan API (the real server is not available here).
package peerstandin.smallpeers;

import com.quatatec.thirddock.service.rpc.YouzanCouponServiceRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.PeerData;
import peerstandin.support.Recorder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A brand has a Youzan shop when yzBrandStoreMappings holds a row with its sysBrandId. Delivered uses are recorded
 * as YouzanCouponServiceRpc.couponUse.
 */
@RestController
@RequestMapping("/thirddock/youzan/coupon")
public class YouzanDockController implements YouzanCouponServiceRpc {

    private final PeerData data;
    private final Recorder recorder;

    public YouzanDockController(PeerData data, Recorder recorder) {
        this.data = data;
        this.recorder = recorder;
    }

    @Override
    public ResponseData<Boolean> couponUse(Long sysBrandId, String couponCode) {
        if (sysBrandId == null || couponCode == null || couponCode.isEmpty()) {
            return Answers.fail("sysBrandId and couponCode are required");
        }
        String kdtId = PeerData.text(data.find("yzBrandStoreMappings", "sysBrandId", sysBrandId), "kdtId");
        if (kdtId == null) {
            ResponseData<Boolean> r = Answers.fail("brand " + sysBrandId + " has no Youzan shop");
            r.setData(false);
            return r;
        }
        Map<String, Object> use = new LinkedHashMap<>();
        use.put("sysBrandId", sysBrandId);
        use.put("kdtId", kdtId);
        use.put("couponCode", couponCode);
        recorder.record("YouzanCouponServiceRpc.couponUse", use);
        return Answers.ok(true);
    }
}
