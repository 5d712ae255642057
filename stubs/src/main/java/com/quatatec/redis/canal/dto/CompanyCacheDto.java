// Stand-in for the shared Redis-cache library's company entry (the real library is not available here).
package com.quatatec.redis.canal.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class CompanyCacheDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;
}
