// Stand-in for the members service's order query model (the real facade library is not available here).
package com.quatatec.members.facade.models;

import java.io.Serializable;

import lombok.Data;

@Data
public class OrderModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long brandId;
    private String orderNo;
}
