// Stand-in for the members service's member API (the real server is not available here).
package peerstandin.members;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.quatatec.members.facade.models.MemberInfoModel;
import com.quatatec.members.facade.models.bo.CompanyMemberInfoBo;
import com.quatatec.members.facade.models.bo.GetMemberDeductionInfo;
import com.quatatec.members.facade.models.query.CouponMemberPo;
import com.quatatec.members.facade.service.api.MemberInfoApiService;
import com.quatatec.members.facade.vo.MemberInfoApiModel;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;

import peerstandin.support.Answers;
import peerstandin.support.Pages;

/**
 * Member lookups over the "members" section. A lookup that finds nobody answers success with null data
 * (an empty list for list lookups); a lookup without any condition fails.
 */
@RestController
@RequestMapping("/memberInfoApi")
public class MemberInfoApiController implements MemberInfoApiService {

    private final MemberBook book;

    public MemberInfoApiController(MemberBook book) {
        this.book = book;
    }

    @Override
    public ResponseData<MemberInfoModel> getSingleMemberModel(MemberInfoModel q) {
        return lookup(q);
    }

    @Override
    public ResponseData<MemberInfoModel> getMemberModel(MemberInfoModel q) {
        return lookup(q);
    }

    private ResponseData<MemberInfoModel> lookup(MemberInfoModel q) {
        if (!MemberBook.identifies(q)) {
            return Answers.fail("member condition is empty");
        }
        return Answers.ok(book.model(book.first(q)));
    }

    @Override
    public ResponseData<List<MemberInfoModel>> getMemberInfoByCodeList(CouponMemberPo q) {
        if (q == null || q.getMemberCodeList() == null) {
            return Answers.fail("memberCodeList is empty");
        }
        return Answers.ok(byCodes(q).stream().map(book::model).collect(Collectors.toList()));
    }

    @Override
    public ResponseData<List<CompanyMemberInfoBo>> getCompanyWxMemberInfo(CouponMemberPo q) {
        if (q == null || q.getMemberCodeList() == null) {
            return Answers.fail("memberCodeList is empty");
        }
        return Answers.ok(byCodes(q).stream().map(m -> book.convert(m, CompanyMemberInfoBo.class)).collect(Collectors.toList()));
    }

    private List<MemberRow> byCodes(CouponMemberPo q) {
        return book.find(m -> q.getMemberCodeList().contains(m.getMemberCode())
                && MemberBook.same(q.getBrandId(), m.getBrandId())
                && MemberBook.same(q.getSysCompanyId(), m.getSysCompanyId()));
    }

    /** The members with the same phone in the company's other brands. */
    @Override
    public ResponseData<List<MemberInfoModel>> getOtherBrandMember(MemberInfoModel q) {
        if (q == null || !MemberBook.notBlank(q.getMemberCode())) {
            return Answers.fail("memberCode is empty");
        }
        MemberRow me = book.byCode(q.getMemberCode(), q.getBrandId(), q.getSysCompanyId());
        if (me == null || !MemberBook.notBlank(me.getPhone())) {
            return Answers.ok(new ArrayList<>());
        }
        return Answers.ok(book.find(m -> me.getPhone().equals(m.getPhone())
                        && MemberBook.same(me.getSysCompanyId(), m.getSysCompanyId())
                        && !MemberBook.same(me.getBrandId(), m.getBrandId()))
                .stream().map(book::model).collect(Collectors.toList()));
    }

    /** Page pageNumber (from 1) of the brand's members whose name contains name and whose card number is cardNo. */
    @Override
    public ResponseData<PageInfo<MemberInfoModel>> getMemberInfo(MemberInfoApiModel q) {
        List<MemberRow> rows = book.find(m -> MemberBook.same(q.getSysCompanyId(), m.getSysCompanyId())
                && MemberBook.same(q.getBrandId(), m.getBrandId())
                && MemberBook.same(q.getCardNo(), m.getCardNo())
                && (!MemberBook.notBlank(q.getName()) || (m.getName() != null && m.getName().contains(q.getName()))));
        List<MemberInfoModel> models = rows.stream().map(book::model).collect(Collectors.toList());
        return Answers.ok(Pages.page(models, q.getPageNumber(), q.getPageSize()));
    }

    @Override
    public ResponseData<GetMemberDeductionInfo> getMemberInfoByCardNo(String cardNo, Long brandId) {
        if (!MemberBook.notBlank(cardNo)) {
            return Answers.fail("cardNo is empty");
        }
        List<MemberRow> rows = book.find(m -> (cardNo.equals(m.getCardNo()) || cardNo.equals(m.getOfflineCardNo()))
                && MemberBook.same(brandId, m.getBrandId()));
        return Answers.ok(rows.isEmpty() ? null : book.convert(rows.get(0), GetMemberDeductionInfo.class));
    }

    @Override
    public ResponseData<MemberInfoModel> queryMemberInfoByErpId(String erpId, Long brandId, Long sysCompanyId) {
        if (!MemberBook.notBlank(erpId)) {
            return Answers.fail("erpId is empty");
        }
        MemberInfoModel q = new MemberInfoModel();
        q.setErpId(erpId);
        q.setBrandId(brandId);
        q.setSysCompanyId(sysCompanyId);
        return Answers.ok(book.model(book.first(q)));
    }
}
