// Stand-in for the WeChat service's account record (the real facade library is not available here).
package com.quatatec.wechatfacade.models.po;

import java.io.Serializable;

import lombok.Data;

/**
 * A brand's WeChat public account or mini program.
 */
@Data
public class WxPublicPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysBrandId;
    private String appid;
    private String nickName;
    /** "public" (public account) or "miniprogram" */
    private String appType;
}
