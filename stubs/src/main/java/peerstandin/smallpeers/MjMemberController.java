// Stand-in for the ERP-bridge service's external member-system API (the real server is not available here).
package peerstandin.smallpeers;

import com.quatatec.baisonBase.facade.models.BaisonResult;
import com.quatatec.baisonBase.facade.models.mj.MjCouponUseRequestVo;
import com.quatatec.baisonBase.facade.rpc.MjMemberServiceNewRpc;
import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.Recorder;

/** Accepts a coupon use that names a card number and a coupon code, and records it as MjMemberServiceNewRpc.couponUse. */
@RestController
@RequestMapping("/baison/mj/member")
public class MjMemberController implements MjMemberServiceNewRpc {

    private final Recorder recorder;

    public MjMemberController(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public BaisonResult<Boolean> couponUse(MjCouponUseRequestVo use) {
        BaisonResult<Boolean> r = new BaisonResult<>();
        if (use == null || StringUtils.isBlank(use.getCardNo()) || StringUtils.isBlank(use.getCouponCode())) {
            r.setCode(Answers.FAILED);
            r.setMessage("cardNo and couponCode are required");
            r.setTData(false);
            return r;
        }
        int seq = recorder.record("MjMemberServiceNewRpc.couponUse", use);
        r.setCode(Answers.SUCCESS);
        r.setMessage("accepted #" + seq);
        r.setTData(true);
        return r;
    }
}
