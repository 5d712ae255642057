// Stand-in for the third-party routing service's sync request (the real facade library is not available here).
package com.quatatec.thirdrouting.bo;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A business event of a company/brand (e.g. couponSend, couponUsed) with its JSON content, routed to the brand's third party, whose answer is returned.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class SyncBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long sysCompanyId;
    private Long sysBrandId;
    private String businessType;
    private String content;
}
