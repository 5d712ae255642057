// Stand-in for the centre service's approval API (the real server is not available here).
package peerstandin.centerstage;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.centerstageservice.models.bo.UrCreateCheckBo;
import com.quatatec.centerstageservice.rpc.SysCheckServiceRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.PeerData;
import peerstandin.support.Recorder;

/** Records SysCheckServiceRpc.requestUrCreateCheck; approved when the brand's row in brands has "urCreateCheck": true. */
@RestController
@RequestMapping("/centerstage/sysCheck")
public class SysCheckController implements SysCheckServiceRpc {

    private final CentreData centre;
    private final Recorder recorder;

    public SysCheckController(CentreData centre, Recorder recorder) {
        this.centre = centre;
        this.recorder = recorder;
    }

    @Override
    public ResponseData<Boolean> requestUrCreateCheck(UrCreateCheckBo bo) {
        recorder.record("SysCheckServiceRpc.requestUrCreateCheck", bo);
        JsonNode brand = bo == null ? null : centre.brandById(bo.getSysBrandId());
        if (brand == null || !PeerData.is(brand, "sysCompanyId", bo.getSysCompanyId())) {
            return Answers.fail("unknown brand " + (bo == null ? null : bo.getSysBrandId()));
        }
        return Answers.ok(brand.path("urCreateCheck").asBoolean(false));
    }
}
