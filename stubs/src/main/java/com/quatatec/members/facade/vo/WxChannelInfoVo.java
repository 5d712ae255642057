// Stand-in for the members facade's WeChat channel of a member (the real facade library is not available here).
package com.quatatec.members.facade.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * As a query: memberCode, brandId and miniProgram (1: the mini program channel). As an answer: the channel and
 * the member's contact data.
 */
@Data
public class WxChannelInfoVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String memberCode;
    private Long brandId;
    private Long sysCompanyId;
    private Integer miniProgram;
    private String openId;
    private String wxNick;
    /** 1: follows the brand's public account, 0: does not */
    private Integer focus;
    private String name;
    private String phone;
    private String erpId;
    private String offlineCardNo;
}
