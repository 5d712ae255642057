// Stand-in for the members service's advanced member search (the real server is not available here).
package peerstandin.members;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.members.facade.enums.DirectionEnum;
import com.quatatec.members.facade.es.pojo.MembersInfoSearchPojo;
import com.quatatec.members.facade.es.vo.MembersInfoSearchVo;
import com.quatatec.members.facade.es.vo.Order;
import com.quatatec.members.facade.es.vo.SearchRangRequest;
import com.quatatec.members.facade.service.api.MembersAdvancedSearchApiService;
import com.quatatec.members.facade.vo.MemberInfoSimpleVO;
import com.quatatec.utils.responseinfo.PageInfo;
import com.quatatec.utils.responseinfo.ResponseData;

import peerstandin.support.Answers;
import peerstandin.support.Pages;
import peerstandin.support.PeerData;

/**
 * Filters the "members" section by every condition of the request, sorts by its orders (mbrMemberId ascending
 * when it has none) and answers one page; total counts all matches. mbrMemberIdRanges: min exclusive, max inclusive,
 * a member inside any of the ranges matches.
 */
@RestController
@RequestMapping("/membersAdvancedSearch")
public class MembersAdvancedSearchController implements MembersAdvancedSearchApiService {

    private final MemberBook book;
    private final PeerData data;

    public MembersAdvancedSearchController(MemberBook book, PeerData data) {
        this.book = book;
        this.data = data;
    }

    @Override
    public ResponseData<PageInfo<MembersInfoSearchPojo>> advancedSearch(MembersInfoSearchVo q) {
        return search(q, MembersInfoSearchPojo.class);
    }

    @Override
    public ResponseData<PageInfo<MemberInfoSimpleVO>> advancedSimpleSearch(MembersInfoSearchVo q) {
        return search(q, MemberInfoSimpleVO.class);
    }

    private <T> ResponseData<PageInfo<T>> search(MembersInfoSearchVo q, Class<T> type) {
        if (q == null) {
            return Answers.fail("search condition is empty");
        }
        List<MemberRow> rows = book.find(m -> matches(q, m));
        rows.sort(order(q.getOrders()));
        List<T> out = new ArrayList<>();
        for (MemberRow m : rows) {
            T t = book.convert(m, type);
            if (t instanceof MembersInfoSearchPojo) {
                ((MembersInfoSearchPojo) t).setId(m.getMemberCode());
            }
            out.add(t);
        }
        return Answers.ok(Pages.page(out, q.getPageNumber(), q.getPageSize()));
    }

    private static boolean matches(MembersInfoSearchVo q, MemberRow m) {
        return MemberBook.same(q.getSysCompanyId(), m.getSysCompanyId())
                && MemberBook.same(q.getBrandId(), m.getBrandId())
                && (q.getMemberCodeList() == null || q.getMemberCodeList().isEmpty() || q.getMemberCodeList().contains(m.getMemberCode()))
                && MemberBook.same(q.getPhone(), m.getPhone())
                && (!MemberBook.notBlank(q.getName()) || (m.getName() != null && m.getName().contains(q.getName())))
                && (!MemberBook.notBlank(q.getCardNo()) || q.getCardNo().equals(m.getCardNo()) || q.getCardNo().equals(m.getOfflineCardNo()))
                && MemberBook.same(q.getLevelName(), m.getLevelName())
                && (q.getServiceStoreCodeList() == null || q.getServiceStoreCodeList().isEmpty() || q.getServiceStoreCodeList().contains(m.getServiceStoreCode()))
                && MemberBook.same(q.getServiceGuideCode(), m.getServiceGuideCode())
                && MemberBook.same(q.getOpenCardChannelId(), m.getOpenCardChannelId())
                && (q.getWxFocus() == null || q.getWxFocus().equals(focus(m)))
                && inRanges(q.getMbrMemberIdRanges(), m.getMbrMemberId());
    }

    /** 1 if the member follows the brand's public account on any channel, else 0. */
    private static Integer focus(MemberRow m) {
        return m.getWxChannels().stream().anyMatch(c -> Integer.valueOf(1).equals(c.getFocus())) ? 1 : 0;
    }

    private static boolean inRanges(List<SearchRangRequest> ranges, Long id) {
        if (ranges == null || ranges.isEmpty()) {
            return true;
        }
        if (id == null) {
            return false;
        }
        for (SearchRangRequest r : ranges) {
            boolean aboveMin = !MemberBook.notBlank(r.getMin()) || id > Long.parseLong(r.getMin().trim());
            boolean belowMax = !MemberBook.notBlank(r.getMax()) || id <= Long.parseLong(r.getMax().trim());
            if (aboveMin && belowMax) {
                return true;
            }
        }
        return false;
    }

    /** Compares members by the named fields in turn; numbers as numbers, everything else as text; nulls last. */
    private Comparator<MemberRow> order(List<Order> orders) {
        List<Order> list = orders == null ? new ArrayList<>() : orders.stream()
                .filter(o -> o != null && MemberBook.notBlank(o.getProperty())).collect(Collectors.toList());
        if (list.isEmpty()) {
            Order byId = new Order();
            byId.setProperty("mbrMemberId");
            byId.setDirection(DirectionEnum.ASC);
            list.add(byId);
        }
        Comparator<MemberRow> c = (a, b) -> 0;
        for (Order o : list) {
            Comparator<MemberRow> one = (a, b) -> compare(field(a, o.getProperty()), field(b, o.getProperty()));
            c = c.thenComparing(o.getDirection() == DirectionEnum.DESC ? one.reversed() : one);
        }
        return c;
    }

    private JsonNode field(MemberRow m, String property) {
        JsonNode n = data.mapper().valueToTree(m).get(property);
        return n == null || n.isNull() ? null : n;
    }

    private static int compare(JsonNode a, JsonNode b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        if (a.isNumber() && b.isNumber()) {
            return new BigDecimal(a.asText()).compareTo(new BigDecimal(b.asText()));
        }
        return a.asText().compareTo(b.asText());
    }
}
