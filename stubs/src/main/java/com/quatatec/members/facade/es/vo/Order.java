// Stand-in for the members facade's search sort order (the real facade library is not available here).
package com.quatatec.members.facade.es.vo;

import java.io.Serializable;

import com.quatatec.members.facade.enums.DirectionEnum;

import lombok.Data;

@Data
public class Order implements Serializable {

    private static final long serialVersionUID = 1L;

    /** field of the member document, e.g. mbrMemberId */
    private String property;
    private DirectionEnum direction;
}
