// Stand-in for the members facade's search range (the real facade library is not available here).
package com.quatatec.members.facade.es.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * A range of values: min is exclusive, max inclusive, either may be blank (open end).
 */
@Data
public class SearchRangRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String min;
    private String max;
}
