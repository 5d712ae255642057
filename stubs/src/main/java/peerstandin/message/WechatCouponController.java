// Stand-in for the message service's WeChat coupon notice API (the real server is not available here).
package peerstandin.message;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.quatatec.messagefacade.interfaces.WechatCouponServiceFeign;
import com.quatatec.messagefacade.models.vo.CouponMessageVO;
import com.quatatec.utils.responseinfo.ResponseData;

import peerstandin.support.Answers;
import peerstandin.support.Recorder;

/**
 * Each notice is recorded and answered with its id; one without member or coupon code fails.
 */
@RestController
@RequestMapping("/wechatCoupon")
public class WechatCouponController implements WechatCouponServiceFeign {

    private final Recorder recorder;

    public WechatCouponController(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public ResponseData<String> couponReceive(CouponMessageVO msg) {
        return send("couponReceive", msg);
    }

    @Override
    public ResponseData<String> couponUse(CouponMessageVO msg) {
        return send("couponUse", msg);
    }

    private ResponseData<String> send(String scene, CouponMessageVO msg) {
        if (msg == null || StringUtils.isBlank(msg.getMemberCode()) || StringUtils.isBlank(msg.getCouponCode())) {
            return Answers.fail("notice without member or coupon code");
        }
        int seq = recorder.record("WechatCouponServiceFeign." + scene, msg);
        return Answers.ok("wechat-" + scene + "-" + msg.getCouponCode() + "-" + seq);
    }
}
