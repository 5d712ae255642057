// Stand-in for the centre service's store of an online organisation (the real facade library is not available here).
package com.quatatec.centerstageservice.models.vo;

import java.io.Serializable;

import lombok.Data;

@Data
public class OnlineOrgStoreInfoResponseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sysStoreOfflineCode;
    private String sysStoreOnlineCode;
}
