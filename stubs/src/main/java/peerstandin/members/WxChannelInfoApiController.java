// Stand-in for the members service's WeChat channel API (the real server is not available here).
package peerstandin.members;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.quatatec.members.facade.service.api.WxChannelInfoApiService;
import com.quatatec.members.facade.vo.WxChannelAndMemberVo;
import com.quatatec.members.facade.vo.WxChannelInfoVo;
import com.quatatec.utils.responseinfo.ResponseData;

import peerstandin.support.Answers;

/**
 * The member (by memberCode, in the brand when given) and its WeChat channel of the asked kind (miniProgram;
 * any channel when not given). Null data when the member is unknown or has no such channel.
 */
@RestController
@RequestMapping("/wxChannelInfoApi")
public class WxChannelInfoApiController implements WxChannelInfoApiService {

    private final MemberBook book;

    public WxChannelInfoApiController(MemberBook book) {
        this.book = book;
    }

    @Override
    public ResponseData<WxChannelAndMemberVo> getWxChannelInfoAndMemberInfo(WxChannelInfoVo q) {
        if (q == null || !MemberBook.notBlank(q.getMemberCode())) {
            return Answers.fail("memberCode is empty");
        }
        MemberRow m = book.byCode(q.getMemberCode(), q.getBrandId(), null);
        if (m == null) {
            return Answers.ok(null);
        }
        MemberRow.WxChannel channel = m.getWxChannels().stream()
                .filter(c -> q.getMiniProgram() == null || q.getMiniProgram().equals(c.getMiniProgram()))
                .findFirst().orElse(null);
        if (channel == null) {
            return Answers.ok(null);
        }
        WxChannelInfoVo info = new WxChannelInfoVo();
        info.setMemberCode(m.getMemberCode());
        info.setBrandId(m.getBrandId());
        info.setSysCompanyId(m.getSysCompanyId());
        info.setMiniProgram(channel.getMiniProgram());
        info.setOpenId(channel.getOpenId());
        info.setWxNick(channel.getWxNick());
        info.setFocus(channel.getFocus());
        info.setName(m.getName());
        info.setPhone(m.getPhone());
        info.setErpId(m.getErpId());
        info.setOfflineCardNo(m.getOfflineCardNo());
        WxChannelAndMemberVo out = new WxChannelAndMemberVo();
        out.setWxChannelInfoVo(info);
        out.setMemberInfoModel(book.model(m));
        return Answers.ok(out);
    }
}
