// Stand-in for the ERP connector's answer wrapper (the real facade library is not available here).
package com.quatatec.connectorservice.entity;

import java.io.Serializable;

import lombok.Data;

/**
 * Answer of the connector: code 0 means success; tData carries the result.
 */
@Data
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer code;
    private String message;
    private T tData;
}
