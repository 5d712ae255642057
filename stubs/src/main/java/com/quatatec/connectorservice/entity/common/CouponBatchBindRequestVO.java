// Stand-in for the ERP connector's batch bind request (the real facade library is not available here).
package com.quatatec.connectorservice.entity.common;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class CouponBatchBindRequestVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long brandId;
    private String batchCode;
    /** 0: first push, 1: pushed again */
    private Integer isReissue;
    private List<CouponBindRequestVO> list;
}
