// Stand-in for the centre service's store API (the real server is not available here).
package peerstandin.centerstage;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.centerstageservice.models.po.SysStorePo;
import com.quatatec.centerstageservice.rpc.StoreServiceRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.PeerData;

import java.util.ArrayList;
import java.util.List;

/** Store rows: storeId, sysCompanyId, sysBrandId, storeName, sysStoreOfflineCode, sysStoreOnlineCode, onlineOrgCode. */
@RestController
@RequestMapping("/centerstage/store")
public class StoreController implements StoreServiceRpc {

    private final CentreData centre;

    public StoreController(CentreData centre) {
        this.centre = centre;
    }

    private SysStorePo po(JsonNode row) {
        return centre.data().convert(row, SysStorePo.class);
    }

    @Override
    public ResponseData<SysStorePo> getStoreInfoByCodeAndSysCompanyId(String storeCode, Long sysCompanyId) {
        return getStoreByOfflineCode(storeCode, sysCompanyId);
    }

    @Override
    public ResponseData<SysStorePo> getStoreByOfflineCode(String storeOfflineCode, Long sysCompanyId) {
        JsonNode s = centre.storeByOfflineCode(storeOfflineCode, sysCompanyId);
        return s == null ? Answers.fail("no store " + storeOfflineCode + " in company " + sysCompanyId) : Answers.ok(po(s));
    }

    @Override
    public ResponseData<List<SysStorePo>> getStoreListByOnlineCode(List<String> storeOnlineCodes, Long sysCompanyId) {
        List<SysStorePo> out = new ArrayList<>();
        if (storeOnlineCodes != null) {
            for (JsonNode s : centre.stores(sysCompanyId)) {
                if (storeOnlineCodes.contains(PeerData.text(s, "sysStoreOnlineCode"))) {
                    out.add(po(s));
                }
            }
        }
        return Answers.ok(out);
    }

    @Override
    public ResponseData<List<SysStorePo>> getIdStoreListsNew(String sysStoreIds) {
        List<SysStorePo> out = new ArrayList<>();
        for (String id : CentreData.split(sysStoreIds)) {
            JsonNode s = centre.data().find("stores", "storeId", id);
            if (s != null) {
                out.add(po(s));
            }
        }
        return Answers.ok(out);
    }
}
