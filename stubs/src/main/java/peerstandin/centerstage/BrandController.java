// Stand-in for the centre service's brand API (the real server is not available here).
package peerstandin.centerstage;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.centerstageservice.models.po.SysBrandPo;
import com.quatatec.centerstageservice.models.vo.SysBrandVo;
import com.quatatec.centerstageservice.rpc.BrandServiceRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.PeerData;

import java.util.ArrayList;
import java.util.List;

@RestController
@RequestMapping("/centerstage/brand")
public class BrandController implements BrandServiceRpc {

    private final CentreData centre;

    public BrandController(CentreData centre) {
        this.centre = centre;
    }

    private SysBrandPo po(JsonNode row) {
        return row == null ? null : centre.data().convert(row, SysBrandPo.class);
    }

    @Override
    public ResponseData<Long> getBrandIdByCode(SysBrandPo q) {
        if (q == null || q.getBrandCode() == null || q.getSysCompanyId() == null) {
            return Answers.fail("sysCompanyId and brandCode are required");
        }
        JsonNode b = centre.brandByCode(q.getSysCompanyId(), q.getBrandCode());
        return b == null ? Answers.fail("no brand " + q.getBrandCode() + " in company " + q.getSysCompanyId())
                : Answers.ok(PeerData.longValue(b, "sysBrandId"));
    }

    @Override
    public ResponseData<SysBrandPo> getBrandIdAndCompanyIdByCode(SysBrandPo q) {
        if (q == null || q.getBrandCode() == null) {
            return Answers.fail("brandCode is required");
        }
        return Answers.okOrFail(po(centre.brandByCode(q.getSysCompanyId(), q.getBrandCode())), "no brand " + q.getBrandCode());
    }

    @Override
    public ResponseData<SysBrandPo> getBrandByID(Long sysBrandId) {
        return Answers.okOrFail(po(centre.brandById(sysBrandId)), "no brand with id " + sysBrandId);
    }

    @Override
    public ResponseData<List<SysBrandPo>> getBarndListByBrandIds(SysBrandVo q) {
        List<SysBrandPo> out = new ArrayList<>();
        if (q != null && q.getSysBrandIdList() != null) {
            for (Long id : q.getSysBrandIdList()) {
                JsonNode b = centre.brandById(id);
                if (b != null && PeerData.is(b, "sysCompanyId", q.getSysCompanyId())) {
                    out.add(po(b));
                }
            }
        }
        return Answers.ok(out);
    }
}
