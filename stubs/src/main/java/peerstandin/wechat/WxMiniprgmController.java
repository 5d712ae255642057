// Stand-in for the WeChat service's mini program API (the real server is not available here).
package peerstandin.wechat;

import java.util.List;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.quatatec.utils.responseinfo.ResponseData;
import com.quatatec.wechatfacade.interfaces.WxMiniprgmServiceFeign;
import com.quatatec.wechatfacade.models.po.WxPublicPO;

import peerstandin.support.Answers;
import peerstandin.support.PeerData;

/**
 * The mini programs (appType "miniprogram") of the given brands, from the "wechatAccounts" section.
 */
@RestController
@RequestMapping("/wxMiniprgm")
public class WxMiniprgmController implements WxMiniprgmServiceFeign {

    private final PeerData data;

    public WxMiniprgmController(PeerData data) {
        this.data = data;
    }

    @Override
    public ResponseData<List<WxPublicPO>> getPersionAppByBrandList(List<Long> sysBrandIdList) {
        if (sysBrandIdList == null) {
            return Answers.fail("brand list is empty");
        }
        return Answers.ok(data.rows("wechatAccounts", WxPublicPO.class,
                a -> "miniprogram".equals(a.getAppType()) && sysBrandIdList.contains(a.getSysBrandId())));
    }
}
