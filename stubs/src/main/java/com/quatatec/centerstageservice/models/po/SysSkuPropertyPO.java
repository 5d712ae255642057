// Stand-in for the centre service's SKU property row (the real facade library is not available here).
package com.quatatec.centerstageservice.models.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class SysSkuPropertyPO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** One property of a SKU, as held in the JSON array {@link SysDimSkuPo#getProperties()}. */
    @Data
    public static class SkuProperty implements Serializable {

        private static final long serialVersionUID = 1L;

        /** 2 = season */
        private Integer type;
        /** code of the property value in the offline ERP */
        private String offlineCode;
    }
}
