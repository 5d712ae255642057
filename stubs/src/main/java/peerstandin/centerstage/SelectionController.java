// Stand-in for the centre service's selection cache (staff/store selections kept under a key; the real server is not available here).
package peerstandin.centerstage;

import com.quatatec.centerstageservice.models.bo.StaffSelectAddBO;
import com.quatatec.centerstageservice.rpc.SysCacheServiceRpc;
import com.quatatec.couponservice.rpc.CenterStageStaffRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /centerstage/staff/select/add keeps the ids under a new key; POST /centerstage/sysCache/confirm/{key} and
 * GET /centerstage/sysCache/selectedIds/{key} answer them. Keys live in memory until the stand-in stops.
 * The class path /centerstage is the value of feign.client.centerstage.path in the service's application.yml.
 */
@Slf4j
@RestController
@RequestMapping("/centerstage")
public class SelectionController implements CenterStageStaffRpc, SysCacheServiceRpc {

    private final Map<String, List<Long>> selections = new ConcurrentHashMap<>();

    private String put(List<Long> ids) {
        String key = "sel-" + UUID.randomUUID().toString().replace("-", "");
        selections.put(key, new ArrayList<>(ids));
        log.info("selection {} = {}", key, ids);
        return key;
    }

    @Override
    public ResponseData<String> selectAdd(StaffSelectAddBO bo) {
        if (bo == null || bo.getList() == null) {
            return Answers.fail("list is required");
        }
        return Answers.ok(put(bo.getList()));
    }

    @Override
    public ResponseData<Object> confirm(String key) {
        List<Long> ids = selections.get(key);
        return ids == null ? Answers.fail("unknown selection key " + key) : Answers.ok(new ArrayList<>(ids));
    }

    @Override
    public ResponseData<List<Long>> getSelectEdIdList(String key) {
        List<Long> ids = selections.get(key);
        return ids == null ? Answers.fail("unknown selection key " + key) : Answers.ok(new ArrayList<>(ids));
    }
}
