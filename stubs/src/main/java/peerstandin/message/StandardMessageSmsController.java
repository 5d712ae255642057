// Stand-in for the message service's standard SMS API (the real server is not available here).
package peerstandin.message;

import java.util.List;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.quatatec.messagebase.model.vo.StandardMessageVo;
import com.quatatec.messagebase.model.vo.StandardTemplateResponseVO;
import com.quatatec.messagebase.model.vo.StandardTemplateVo;
import com.quatatec.messagefacade.interfaces.StandardMessageSmsFeign;
import com.quatatec.utils.responseinfo.ResponseData;

import peerstandin.support.Answers;
import peerstandin.support.PeerData;
import peerstandin.support.Recorder;

/**
 * Templates come from the "messageTemplates" section: the brand's template of the type, else the company's
 * (a row without sysBrandId); null data when neither exists. A sent SMS is recorded and answered with its id.
 */
@RestController
@RequestMapping("/standardMessage")
public class StandardMessageSmsController implements StandardMessageSmsFeign {

    private final PeerData data;
    private final Recorder recorder;

    public StandardMessageSmsController(PeerData data, Recorder recorder) {
        this.data = data;
        this.recorder = recorder;
    }

    @Override
    public ResponseData<StandardTemplateResponseVO> getTemplateInfoByTempType(StandardTemplateVo q) {
        if (q == null || q.getTemplateType() == null || q.getTemplateType().trim().isEmpty()) {
            return Answers.fail("templateType is empty");
        }
        List<StandardTemplateResponseVO> ofType = data.rows("messageTemplates", StandardTemplateResponseVO.class,
                t -> q.getTemplateType().equals(t.getTemplateType())
                        && (q.getSysCompanyId() == null || q.getSysCompanyId().equals(t.getSysCompanyId())));
        StandardTemplateResponseVO brand = ofType.stream()
                .filter(t -> t.getSysBrandId() != null && t.getSysBrandId().equals(q.getSysBrandId())).findFirst().orElse(null);
        StandardTemplateResponseVO company = ofType.stream()
                .filter(t -> t.getSysBrandId() == null).findFirst().orElse(null);
        return Answers.ok(brand != null ? brand : company);
    }

    @Override
    public ResponseData<String> sendSingleMessage(StandardMessageVo msg) {
        if (msg == null || msg.getPhone() == null || msg.getPhone().trim().isEmpty()) {
            return Answers.fail("phone is empty");
        }
        if ((msg.getMsgContent() == null || msg.getMsgContent().trim().isEmpty())
                && msg.getTemplateCodeCn() == null && msg.getTemplateCodeIntl() == null) {
            return Answers.fail("message has neither content nor template");
        }
        int seq = recorder.record("StandardMessageSmsFeign.sendSingleMessage", msg);
        return Answers.ok("sms-" + msg.getScene() + "-" + msg.getPhone() + "-" + seq);
    }
}
