// Stand-in for the members facade's channel-and-member answer (the real facade library is not available here).
package com.quatatec.members.facade.vo;

import java.io.Serializable;

import com.quatatec.members.facade.models.MemberInfoModel;

import lombok.Data;

@Data
public class WxChannelAndMemberVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private WxChannelInfoVo wxChannelInfoVo;
    private MemberInfoModel memberInfoModel;
}
