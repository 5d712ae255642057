// Stand-in for the centre service's online organisation (the real facade library is not available here).
package com.quatatec.centerstageservice.models.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class SysOnlineOrgPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String onlineOrgCode;
}
