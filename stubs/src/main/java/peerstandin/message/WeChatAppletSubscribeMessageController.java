// Stand-in for the message service's mini-program subscribe message API (the real server is not available here).
package peerstandin.message;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.quatatec.messagefacade.interfaces.WeChatAppletSubscribeMessageServiceFeign;
import com.quatatec.messagefacade.models.vo.SubscribeMessageVO;
import com.quatatec.messagefacade.models.vo.subscribe.CouponExpireMessageVO;
import com.quatatec.messagefacade.models.vo.subscribe.CouponReceiveMessageVO;
import com.quatatec.messagefacade.models.vo.subscribe.CouponUseMessageVO;
import com.quatatec.utils.responseinfo.ResponseData;

import peerstandin.support.Answers;
import peerstandin.support.Recorder;

/**
 * Each subscribe message is recorded and answered with its id; one without a member fails.
 */
@RestController
@RequestMapping("/appletSubscribeMessage")
public class WeChatAppletSubscribeMessageController implements WeChatAppletSubscribeMessageServiceFeign {

    private final Recorder recorder;

    public WeChatAppletSubscribeMessageController(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public ResponseData<String> couponReceive(SubscribeMessageVO<CouponReceiveMessageVO> msg) {
        return send("couponReceive", msg, msg == null || msg.getMessageInfo() == null ? null : msg.getMessageInfo().getMemberCode());
    }

    @Override
    public ResponseData<String> couponUse(SubscribeMessageVO<CouponUseMessageVO> msg) {
        return send("couponUse", msg, msg == null || msg.getMessageInfo() == null ? null : msg.getMessageInfo().getMemberCode());
    }

    @Override
    public ResponseData<String> couponExpire(SubscribeMessageVO<CouponExpireMessageVO> msg) {
        return send("couponExpire", msg, msg == null || msg.getMessageInfo() == null ? null : msg.getMessageInfo().getMemberCode());
    }

    private ResponseData<String> send(String scene, Object msg, String memberCode) {
        if (memberCode == null || memberCode.trim().isEmpty()) {
            return Answers.fail("subscribe message without member");
        }
        int seq = recorder.record("WeChatAppletSubscribeMessageServiceFeign." + scene, msg);
        return Answers.ok("subscribe-" + scene + "-" + memberCode + "-" + seq);
    }
}
