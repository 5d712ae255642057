// Stand-in for the marketing centre's activity API (the real server is not available here).
package peerstandin.smallpeers;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.mktcenterservice.models.vo.ActivityManualVO;
import com.quatatec.mktcenterservice.rpc.ActivityManualServiceRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;

@RestController
@RequestMapping("/mktcenter/activityManual")
public class ActivityManualController implements ActivityManualServiceRpc {

    private final MktActivities activities;

    public ActivityManualController(MktActivities activities) {
        this.activities = activities;
    }

    @Override
    public ResponseData<Boolean> validateActivity(ActivityManualVO vo) {
        if (vo == null || vo.getMemberInfoModel() == null) {
            return Answers.fail("memberInfoModel is required");
        }
        Long brandId = vo.getMemberInfoModel().getBrandId();
        JsonNode a = activities.running(vo.getSysCompanyId(), brandId);
        return a == null ? Answers.fail("no running activity for company " + vo.getSysCompanyId() + " brand " + brandId)
                : Answers.ok(true);
    }
}
