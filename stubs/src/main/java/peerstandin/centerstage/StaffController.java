// Stand-in for the centre service's staff API (the real server is not available here).
package peerstandin.centerstage;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.centerstageservice.models.po.SysStaffPo;
import com.quatatec.centerstageservice.models.vo.StaffConditionVo;
import com.quatatec.centerstageservice.models.vo.StaffVo;
import com.quatatec.centerstageservice.rpc.StaffServiceRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.PeerData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Staff rows: sysStaffId, sysCompanyId, sysBrandId, staffCode, staffName, storeId (the store they work in). */
@RestController
@RequestMapping("/centerstage/staff")
public class StaffController implements StaffServiceRpc {

    private final CentreData centre;

    public StaffController(CentreData centre) {
        this.centre = centre;
    }

    private List<StaffVo> byIds(List<Long> ids, Long sysCompanyId) {
        List<StaffVo> out = new ArrayList<>();
        for (JsonNode s : centre.staff(sysCompanyId)) {
            if (ids.contains(PeerData.longValue(s, "sysStaffId"))) {
                out.add(centre.data().convert(s, StaffVo.class));
            }
        }
        return out;
    }

    @Override
    public ResponseData<List<StaffVo>> getByStaffIds(List<Long> sysStaffIds, Long sysCompanyId) {
        if (sysStaffIds == null || sysStaffIds.isEmpty()) {
            return Answers.fail("no staff ids given");
        }
        return Answers.ok(byIds(sysStaffIds, sysCompanyId));
    }

    @Override
    public ResponseData<Map<String, String>> getStoreNamesByStaffCodes(String staffCodes, Long sysCompanyId) {
        Map<String, String> out = new LinkedHashMap<>();
        List<String> codes = CentreData.split(staffCodes);
        for (JsonNode s : centre.staff(sysCompanyId)) {
            String code = PeerData.text(s, "staffCode");
            if (codes.contains(code)) {
                JsonNode store = centre.storeById(PeerData.longValue(s, "storeId"));
                out.put(code, PeerData.text(store, "storeName"));
            }
        }
        return Answers.ok(out);
    }

    @Override
    public ResponseData<List<StaffVo>> getEmpInfoByCondition(StaffConditionVo q) {
        if (q == null || q.getSysStaffIds() == null) {
            return Answers.ok(new ArrayList<>());
        }
        return Answers.ok(byIds(q.getSysStaffIds(), q.getSysCompanyId()));
    }

    @Override
    public ResponseData<SysStaffPo> getStaffInfoByCode(String staffCode, Long sysCompanyId) {
        JsonNode s = staffCode == null ? null : centre.staff(sysCompanyId).stream()
                .filter(r -> staffCode.equals(PeerData.text(r, "staffCode"))).findFirst().orElse(null);
        return s == null ? Answers.fail("no staff " + staffCode + " in company " + sysCompanyId)
                : Answers.ok(centre.data().convert(s, SysStaffPo.class));
    }
}
