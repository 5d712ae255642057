// Stand-in for the members service's Taobao binding API (the real server is not available here).
package peerstandin.members;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.quatatec.members.facade.service.taobao.MemberTaoBaoQueryApiService;
import com.quatatec.members.facade.vo.taobao.MemberTaoBaoQueryResponseVo;
import com.quatatec.utils.responseinfo.ResponseData;

import peerstandin.support.Answers;

/**
 * The member's taobaoName from the data file; null data when the member is unknown or has not bound Taobao.
 */
@RestController
@RequestMapping("/memberTaoBao")
public class MemberTaoBaoQueryController implements MemberTaoBaoQueryApiService {

    private final MemberBook book;

    public MemberTaoBaoQueryController(MemberBook book) {
        this.book = book;
    }

    @Override
    public ResponseData<MemberTaoBaoQueryResponseVo> taobaoQuery(Long sysCompanyId, Long brandId, String memberCode) {
        if (!MemberBook.notBlank(memberCode)) {
            return Answers.fail("memberCode is empty");
        }
        MemberRow m = book.byCode(memberCode, brandId, sysCompanyId);
        if (m == null || !MemberBook.notBlank(m.getTaobaoName())) {
            return Answers.ok(null);
        }
        MemberTaoBaoQueryResponseVo out = new MemberTaoBaoQueryResponseVo();
        out.setMemberCode(m.getMemberCode());
        out.setTaobaoName(m.getTaobaoName());
        return Answers.ok(out);
    }
}
