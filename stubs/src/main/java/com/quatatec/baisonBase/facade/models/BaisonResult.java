// Stand-in for the ERP-bridge facade's result wrapper (the real facade library is not available here).
package com.quatatec.baisonBase.facade.models;

import java.io.Serializable;

import lombok.Data;

/** code 0 success; the payload is tData. */
@Data
public class BaisonResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer code;
    private String message;
    private T tData;
}
