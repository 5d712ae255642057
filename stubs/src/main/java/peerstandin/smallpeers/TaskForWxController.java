// Stand-in for the marketing centre's WeChat task API (the real server is not available here).
package peerstandin.smallpeers;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.mktcenterservice.models.vo.CouponRecordVO;
import com.quatatec.mktcenterservice.rpc.TaskServiceForWXRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;

@RestController
@RequestMapping("/mktcenter/taskForWx")
public class TaskForWxController implements TaskServiceForWXRpc {

    private final MktActivities activities;

    public TaskForWxController(MktActivities activities) {
        this.activities = activities;
    }

    @Override
    public ResponseData<Boolean> validateConvernCoupon(CouponRecordVO vo) {
        if (vo == null || vo.getMemberCode() == null || vo.getMemberCode().isEmpty()) {
            return Answers.fail("memberCode is required");
        }
        JsonNode a = activities.running(vo.getSysCompanyId(), vo.getBrandId());
        return a == null ? Answers.fail("no running activity for company " + vo.getSysCompanyId() + " brand " + vo.getBrandId())
                : Answers.ok(true);
    }
}
