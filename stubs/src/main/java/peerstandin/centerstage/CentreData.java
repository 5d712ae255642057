// Stand-in support: the centre service's master data (brands, stores, staff, organisations) read from the peer data file.
package peerstandin.centerstage;

import com.fasterxml.jackson.databind.JsonNode;
import org.springframework.stereotype.Component;
import peerstandin.support.PeerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Lookups over the sections brands, stores, staff and onlineOrgs. A null company (or brand) in a query
 * matches any company (brand), as the callers pass them when they know them.
 */
@Component
public class CentreData {

    private final PeerData data;

    public CentreData(PeerData data) {
        this.data = data;
    }

    public PeerData data() {
        return data;
    }

    /** "a, b,,c" -> [a, b, c] */
    public static List<String> split(String csv) {
        if (csv == null) {
            return new ArrayList<>();
        }
        return Arrays.stream(csv.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
    }

    public JsonNode brandByCode(Long sysCompanyId, String brandCode) {
        if (brandCode == null) {
            return null;
        }
        return data.nodes("brands").stream()
                .filter(b -> PeerData.is(b, "brandCode", brandCode) && PeerData.is(b, "sysCompanyId", sysCompanyId))
                .findFirst().orElse(null);
    }

    public JsonNode brandById(Long sysBrandId) {
        return data.find("brands", "sysBrandId", sysBrandId);
    }

    public List<JsonNode> stores(Long sysCompanyId) {
        return data.nodes("stores").stream().filter(s -> PeerData.is(s, "sysCompanyId", sysCompanyId)).collect(Collectors.toList());
    }

    public JsonNode storeByOfflineCode(String offlineCode, Long sysCompanyId) {
        if (offlineCode == null) {
            return null;
        }
        return stores(sysCompanyId).stream().filter(s -> PeerData.is(s, "sysStoreOfflineCode", offlineCode)).findFirst().orElse(null);
    }

    public JsonNode storeById(Long storeId) {
        return data.find("stores", "storeId", storeId);
    }

    public List<JsonNode> staff(Long sysCompanyId) {
        return data.nodes("staff").stream().filter(s -> PeerData.is(s, "sysCompanyId", sysCompanyId)).collect(Collectors.toList());
    }

    /** The organisation codes given plus all organisations below them (by parentOrgCode), in the company. */
    public Set<String> orgsWithDescendants(Long sysCompanyId, List<String> orgCodes) {
        Set<String> out = new LinkedHashSet<>(orgCodes);
        List<JsonNode> orgs = data.nodes("onlineOrgs").stream()
                .filter(o -> PeerData.is(o, "sysCompanyId", sysCompanyId)).collect(Collectors.toList());
        boolean grown = true;
        while (grown) {
            grown = false;
            for (JsonNode o : orgs) {
                String parent = PeerData.text(o, "parentOrgCode");
                String code = PeerData.text(o, "onlineOrgCode");
                if (parent != null && out.contains(parent) && code != null && out.add(code)) {
                    grown = true;
                }
            }
        }
        return out;
    }

    /** Stores of the company (and brand when given) whose onlineOrgCode lies under one of orgCodes. */
    public List<JsonNode> storesUnderOrgs(Long sysCompanyId, Long sysBrandId, List<String> orgCodes) {
        Set<String> all = orgsWithDescendants(sysCompanyId, orgCodes);
        return stores(sysCompanyId).stream()
                .filter(s -> PeerData.is(s, "sysBrandId", sysBrandId))
                .filter(s -> all.contains(PeerData.text(s, "onlineOrgCode")))
                .collect(Collectors.toList());
    }
}
