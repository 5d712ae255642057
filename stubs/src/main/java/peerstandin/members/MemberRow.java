// Stand-in for the members service's member records: one row of the "members" section of stubs/peer/data.json.
package peerstandin.members;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A member of one brand as the data file holds it: the member fields, plus the Taobao name, the WeChat
 * channels and the numbers of the orders the member placed. The same person in other brands of the
 * company is the member with the same phone there.
 */
@Data
public class MemberRow {

    private Long mbrMemberId;
    private String memberCode;
    private Long sysCompanyId;
    private Long brandId;
    private String name;
    private String phone;
    private String cardNo;
    private String offlineCardNo;
    private String erpId;
    private String memberComment;
    private String levelName;
    private String areaCode;
    private Long serviceStoreId;
    private String serviceStoreCode;
    private String serviceGuideCode;
    private Long openCardChannelId;
    private String allChannelIds;
    private String yzOpenId;
    private String taobaoName;
    private List<WxChannel> wxChannels = new ArrayList<>();
    private List<String> orderNos = new ArrayList<>();

    @Data
    public static class WxChannel {
        /** 1: the brand's mini program, 0: the public account */
        private Integer miniProgram;
        private String openId;
        private String wxNick;
        /** 1: follows the brand's public account */
        private Integer focus;
    }
}
