// Stand-in for the WeCom service's friend record (the real facade library is not available here).
package com.quatatec.wechatenterprise.service.entity.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class EsMbrFriendsResponseVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long esMbrFriendsId;
    private String externalName;
}
