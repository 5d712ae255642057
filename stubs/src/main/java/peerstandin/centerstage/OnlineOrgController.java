// Stand-in for the centre service's online-organisation API (the real server is not available here).
package peerstandin.centerstage;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.centerstageservice.models.po.SysOnlineOrgPo;
import com.quatatec.centerstageservice.models.vo.GetOnlineOrgStoresRequestVo;
import com.quatatec.centerstageservice.models.vo.OnlineOrgStoreInfoRequestVo;
import com.quatatec.centerstageservice.models.vo.OnlineOrgStoreInfoResponseVo;
import com.quatatec.centerstageservice.rpc.SysOnlineOrgServcieRpc;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.Pages;
import peerstandin.support.PeerData;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * onlineOrgs rows: onlineOrgCode, onlineOrgName, sysCompanyId, parentOrgCode, offlineOrgCode.
 * A store belongs to the organisation in its onlineOrgCode and to every organisation above it.
 */
@RestController
@RequestMapping("/centerstage/onlineOrg")
public class OnlineOrgController implements SysOnlineOrgServcieRpc {

    private final CentreData centre;

    public OnlineOrgController(CentreData centre) {
        this.centre = centre;
    }

    private List<OnlineOrgStoreInfoResponseVo> storesUnder(Long sysCompanyId, Long brandId, List<String> orgCodes) {
        return centre.storesUnderOrgs(sysCompanyId, brandId, orgCodes).stream()
                .map(s -> centre.data().convert(s, OnlineOrgStoreInfoResponseVo.class))
                .collect(Collectors.toList());
    }

    @Override
    public ResponseData<List<OnlineOrgStoreInfoResponseVo>> getStoresByOnlineOrgCodes(GetOnlineOrgStoresRequestVo q) {
        if (q == null || q.getSysCompanyId() == null || q.getOnlineOrgCodes() == null) {
            return Answers.fail("sysCompanyId and onlineOrgCodes are required");
        }
        return Answers.ok(storesUnder(q.getSysCompanyId(), q.getBrandId(), q.getOnlineOrgCodes()));
    }

    @Override
    public ResponseData<SysOnlineOrgPo> getOnlineOrgByOfflineStoreCode(Long sysCompanyId, String storeCode) {
        JsonNode store = centre.storeByOfflineCode(storeCode, sysCompanyId);
        String org = PeerData.text(store, "onlineOrgCode");
        if (org == null) {
            return Answers.fail("store " + storeCode + " unknown or in no organisation");
        }
        SysOnlineOrgPo po = new SysOnlineOrgPo();
        po.setOnlineOrgCode(org);
        return Answers.ok(po);
    }

    @Override
    public ResponseData<PageInfo<OnlineOrgStoreInfoResponseVo>> getStoreListByOnlineOrgCodes(OnlineOrgStoreInfoRequestVo q) {
        if (q == null || q.getSysCompanyId() == null) {
            return Answers.fail("sysCompanyId is required");
        }
        List<OnlineOrgStoreInfoResponseVo> all = storesUnder(q.getSysCompanyId(), q.getBrandId(), CentreData.split(q.getOnlineOrgCode()));
        return Answers.ok(Pages.page(all, q.getPageNum(), q.getPageSize()));
    }

    @Override
    public ResponseData<List<String>> queryOfflineOrgCodes(Long sysCompanyId, String onlineOrgCodes) {
        List<String> wanted = CentreData.split(onlineOrgCodes);
        List<String> out = new ArrayList<>();
        for (JsonNode o : centre.data().nodes("onlineOrgs")) {
            String offline = PeerData.text(o, "offlineOrgCode");
            if (PeerData.is(o, "sysCompanyId", sysCompanyId) && wanted.contains(PeerData.text(o, "onlineOrgCode"))
                    && offline != null && !out.contains(offline)) {
                out.add(offline);
            }
        }
        return Answers.ok(out);
    }
}
