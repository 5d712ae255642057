// Stand-in support: the marketing centre's activities read from the peer data file.
package peerstandin.smallpeers;

import com.fasterxml.jackson.databind.JsonNode;
import com.quatatec.utils.commonutils.DateUtils;
import org.springframework.stereotype.Component;
import peerstandin.support.PeerData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * mktActivities rows: activityId, activityName, sysCompanyId, brandId, status (1 = on), startTime, endTime
 * ("yyyy-MM-dd HH:mm:ss"; a missing time means open-ended).
 */
@Component
public class MktActivities {

    private final PeerData data;

    public MktActivities(PeerData data) {
        this.data = data;
    }

    /** The first activity of the company and brand that is on and running now, or null. */
    public JsonNode running(Long sysCompanyId, Long brandId) {
        Date now = new Date();
        for (JsonNode a : data.nodes("mktActivities")) {
            if (String.valueOf(sysCompanyId).equals(PeerData.text(a, "sysCompanyId"))
                    && String.valueOf(brandId).equals(PeerData.text(a, "brandId"))
                    && a.path("status").asInt() == 1
                    && !before(now, PeerData.text(a, "startTime")) && !after(now, PeerData.text(a, "endTime"))) {
                return a;
            }
        }
        return null;
    }

    private static Date parse(String s) {
        try {
            return new SimpleDateFormat(DateUtils.DATE_TIME_PATTERN).parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time in mktActivities: " + s, e);
        }
    }

    private static boolean before(Date now, String start) {
        return start != null && now.before(parse(start));
    }

    private static boolean after(Date now, String end) {
        return end != null && now.after(parse(end));
    }
}
