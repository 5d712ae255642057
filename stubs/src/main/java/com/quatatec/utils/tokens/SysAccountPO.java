// Stand-in for the sign-in service's account record (the real library is not available here).
package com.quatatec.utils.tokens;

import java.io.Serializable;

import lombok.Data;

/** The signed-in back-office account. */
@Data
public class SysAccountPO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysAccountId;
    private Long sysCompanyId;
    private Long brandId;
    private String name;
}
