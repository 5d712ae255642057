// Stand-in for the members service's order API (the real server is not available here).
package peerstandin.members;

import java.util.List;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.models.OrderModel;
import com.quatatec.members.facade.service.api.MemberOrderApiService;
import com.quatatec.utils.responseinfo.ResponseData;

import peerstandin.support.Answers;

/**
 * The member whose orderNos (data file) hold the order number, in the order's brand and company.
 */
@RestController
@RequestMapping("/memberOrderApi")
public class MemberOrderApiController implements MemberOrderApiService {

    private final MemberBook book;

    public MemberOrderApiController(MemberBook book) {
        this.book = book;
    }

    @Override
    public ResponseData<MemberInfoModel> queryMemberInfoByOrderNo(OrderModel q) {
        if (q == null || !MemberBook.notBlank(q.getOrderNo())) {
            return Answers.fail("orderNo is empty");
        }
        List<MemberRow> rows = book.find(m -> m.getOrderNos().contains(q.getOrderNo())
                && MemberBook.same(q.getBrandId(), m.getBrandId())
                && MemberBook.same(q.getSysCompanyId(), m.getSysCompanyId()));
        return Answers.ok(rows.isEmpty() ? null : book.model(rows.get(0)));
    }
}
