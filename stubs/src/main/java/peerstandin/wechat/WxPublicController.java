// Stand-in for the WeChat service's public account API (the real server is not available here).
package peerstandin.wechat;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.wechatfacade.interfaces.WxPublicServiceFeign;
import com.quatatec.wechatfacade.models.po.WxPublicPO;

import peerstandin.support.Answers;
import peerstandin.support.PeerData;

/**
 * The brand's public account (appType "public") from the "wechatAccounts" section; null data when it has none.
 */
@RestController
@RequestMapping("/wxPublic")
public class WxPublicController implements WxPublicServiceFeign {

    private final PeerData data;

    public WxPublicController(PeerData data) {
        this.data = data;
    }

    @Override
    public ResponseData<WxPublicPO> getWxPublicBySysBrandId(Long sysBrandId) {
        if (sysBrandId == null) {
            return Answers.fail("sysBrandId is empty");
        }
        return Answers.ok(data.rows("wechatAccounts", WxPublicPO.class,
                a -> "public".equals(a.getAppType()) && sysBrandId.equals(a.getSysBrandId()))
                .stream().findFirst().orElse(null));
    }
}
