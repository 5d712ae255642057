// Stand-in for the centre service's Youzan shop mapping API (the real server is not available here).
package peerstandin.centerstage;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.centerstageservice.models.po.SysYzBrandStoreMapping;
import com.quatatec.centerstageservice.rpc.SysYzBrandStoreMappingServiceRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.PeerData;

/** yzBrandStoreMappings rows: kdtId, sysCompanyId, sysBrandId, serviceStoreCode; brandCode comes from the brand. */
@RestController
@RequestMapping("/centerstage/yzBrandStoreMapping")
public class YzBrandStoreMappingController implements SysYzBrandStoreMappingServiceRpc {

    private final CentreData centre;

    public YzBrandStoreMappingController(CentreData centre) {
        this.centre = centre;
    }

    @Override
    public ResponseData<SysYzBrandStoreMapping> getYzStoreInfo(String kdtId) {
        JsonNode row = centre.data().find("yzBrandStoreMappings", "kdtId", kdtId);
        if (row == null) {
            return Answers.fail("no Youzan shop " + kdtId);
        }
        SysYzBrandStoreMapping m = centre.data().convert(row, SysYzBrandStoreMapping.class);
        if (m.getBrandCode() == null) {
            m.setBrandCode(PeerData.text(centre.brandById(m.getSysBrandId()), "brandCode"));
        }
        return Answers.ok(m);
    }
}
