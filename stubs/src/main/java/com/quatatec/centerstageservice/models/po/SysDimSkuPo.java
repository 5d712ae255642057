// Stand-in for the centre service's SKU dimension row (the real facade library is not available here).
package com.quatatec.centerstageservice.models.po;

import java.io.Serializable;

import lombok.Data;

@Data
public class SysDimSkuPo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String productCode;
    private String cata1Code;
    private String cata2Code;
    private String cata3Code;
    private String yearPrd;
    /** JSON array of {@link SysSkuPropertyPO.SkuProperty} */
    private String properties;
}
