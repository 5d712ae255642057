// Stand-in for the members service's member store: finds the members of stubs/peer/data.json.
package peerstandin.members;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

import com.quatatec.members.facade.models.MemberInfoModel;

import peerstandin.support.PeerData;

/**
 * The members of the data file ("members" section), in mbrMemberId order, and the lookups the member API shares.
 */
@Component
public class MemberBook {

    private final PeerData data;

    public MemberBook(PeerData data) {
        this.data = data;
    }

    public List<MemberRow> all() {
        return data.rows("members", MemberRow.class).stream()
                .sorted(Comparator.comparing(MemberRow::getMbrMemberId, Comparator.nullsLast(Comparator.naturalOrder())))
                .collect(Collectors.toList());
    }

    public List<MemberRow> find(Predicate<MemberRow> filter) {
        return all().stream().filter(filter).collect(Collectors.toList());
    }

    /** True if the query names a member by at least one identifying field (not only brand/company). */
    public static boolean identifies(MemberInfoModel q) {
        return q != null && (q.getMbrMemberId() != null || notBlank(q.getMemberCode()) || notBlank(q.getPhone())
                || notBlank(q.getCardNo()) || notBlank(q.getOfflineCardNo()) || notBlank(q.getErpId())
                || notBlank(q.getYzOpenId()) || notBlank(q.getName()));
    }

    /** The members matching every non-blank field of the query. */
    public List<MemberRow> matching(MemberInfoModel q) {
        return find(m -> same(q.getMbrMemberId(), m.getMbrMemberId())
                && same(q.getMemberCode(), m.getMemberCode())
                && same(q.getSysCompanyId(), m.getSysCompanyId())
                && same(q.getBrandId(), m.getBrandId())
                && same(q.getPhone(), m.getPhone())
                && same(q.getCardNo(), m.getCardNo())
                && same(q.getOfflineCardNo(), m.getOfflineCardNo())
                && same(q.getErpId(), m.getErpId())
                && same(q.getYzOpenId(), m.getYzOpenId())
                && same(q.getName(), m.getName()));
    }

    public MemberRow first(MemberInfoModel q) {
        List<MemberRow> rows = matching(q);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The member with the code, in the brand and company when given, or null. */
    public MemberRow byCode(String memberCode, Long brandId, Long sysCompanyId) {
        MemberInfoModel q = new MemberInfoModel();
        q.setMemberCode(memberCode);
        q.setBrandId(brandId);
        q.setSysCompanyId(sysCompanyId);
        return first(q);
    }

    public MemberInfoModel model(MemberRow row) {
        return row == null ? null : data.convert(row, MemberInfoModel.class);
    }

    public <T> T convert(MemberRow row, Class<T> type) {
        return row == null ? null : data.convert(row, type);
    }

    /** A blank/null condition matches anything; otherwise the values must be equal. */
    static boolean same(Object condition, Object value) {
        if (condition == null || (condition instanceof String && ((String) condition).trim().isEmpty())) {
            return true;
        }
        return Objects.equals(String.valueOf(condition), value == null ? null : String.valueOf(value));
    }

    static boolean notBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
