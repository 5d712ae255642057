// Stand-in for the centre service's store (the real facade library is not available here).
package com.quatatec.centerstageservice.models.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class SysStorePo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long storeId;
    /** code of the store in the offline ERP */
    private String sysStoreOfflineCode;
    /** code of the store online */
    private String sysStoreOnlineCode;
}
