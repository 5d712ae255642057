// Stand-in for the centre service's staff selection request (the real facade library is not available here).
package com.quatatec.centerstageservice.models.bo;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class StaffSelectAddBO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** ids of the selected staff */
    private List<Long> list;
}
