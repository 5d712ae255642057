// Stand-in for the members service's member records: one row of the "members" section of stubs/peer/data.json.
package peerstandin.members;

import java.util.ArrayList;
import java.util.List;

import com.quatatec.members.facade.models.MemberInfoModel;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A member of one brand as the data file holds it: the member model's fields, plus the level, the Taobao name, the WeChat
 * channels and the numbers of the orders the member placed. The same person in other brands of the
 * company is the member with the same phone there.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class MemberRow extends MemberInfoModel {

    private String levelName;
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
