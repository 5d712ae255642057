// Stand-in for the third-party routing service (the real server is not available here).
package peerstandin.thirdrouting;

import org.apache.commons.lang3.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.quatatec.thirdrouting.bo.AsynBO;
import com.quatatec.thirdrouting.bo.SyncBO;
import com.quatatec.thirdrouting.interfaces.ThirdBusinessServiceFeign;
import com.quatatec.utils.responseinfo.ResponseData;

import peerstandin.support.Answers;
import peerstandin.support.Recorder;

/**
 * Every business event is recorded; one without company or business type fails. The answer names the event.
 */
@RestController
@RequestMapping("/thirdBusiness")
public class ThirdBusinessController implements ThirdBusinessServiceFeign {

    private final Recorder recorder;

    public ThirdBusinessController(Recorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public ResponseData<Object> asyn(AsynBO bo) {
        if (bo == null || bo.getSysCompanyId() == null || StringUtils.isBlank(bo.getBusinessType())) {
            return Answers.fail("event without company or business type");
        }
        int seq = recorder.record("ThirdBusinessServiceFeign.asyn", bo);
        return Answers.ok("queued " + bo.getBusinessType() + " #" + seq);
    }

    @Override
    public ResponseData<String> sync(SyncBO bo) {
        if (bo == null || bo.getSysCompanyId() == null || StringUtils.isBlank(bo.getBusinessType())) {
            return Answers.fail("event without company or business type");
        }
        int seq = recorder.record("ThirdBusinessServiceFeign.sync", bo);
        return Answers.ok("routed " + bo.getBusinessType() + " #" + seq);
    }
}
