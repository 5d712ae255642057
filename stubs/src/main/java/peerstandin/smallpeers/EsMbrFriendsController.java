// Stand-in for the WeCom service's friend API (the real server is not available here).
package peerstandin.smallpeers;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.wechatenterprise.service.entity.vo.EsMbrFriendsResponseVO;
import com.quatatec.wechatenterprise.service.entity.vo.EsMbrFriendsVO;
import com.quatatec.wechatenterprise.service.rpc.EsMbrFriendsApiService;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.PeerData;

/** wecomFriends rows: esMbrFriendsId, sysCompanyId, brandId, externalUserId, externalName, guideId (sysStaffId). */
@RestController
@RequestMapping("/wechatenterprise/esMbrFriends")
public class EsMbrFriendsController implements EsMbrFriendsApiService {

    private final PeerData data;

    public EsMbrFriendsController(PeerData data) {
        this.data = data;
    }

    @Override
    public ResponseData<EsMbrFriendsResponseVO> getWxQyFriendsModel(EsMbrFriendsVO q) {
        if (q == null || q.getExternalUserId() == null) {
            return Answers.fail("externalUserId is required");
        }
        for (JsonNode row : data.nodes("wecomFriends")) {
            if (q.getExternalUserId().equals(PeerData.text(row, "externalUserId")) && PeerData.is(row, "sysCompanyId", q.getSysCompanyId())
                    && PeerData.is(row, "brandId", q.getBrandId()) && PeerData.is(row, "guideId", q.getGuideId())) {
                return Answers.ok(data.convert(row, EsMbrFriendsResponseVO.class));
            }
        }
        return Answers.fail("no friend " + q.getExternalUserId() + " of guide " + q.getGuideId());
    }
}
