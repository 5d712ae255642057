// Stand-in for the centre service's Feign client (the real one is not available here).
package com.quatatec.centerstageservice.rpc;

import org.springframework.cloud.openfeign.FeignClient;

/** Companies. The coupon service injects it but calls none of its methods (companies come from IRedisCacheService). */
@FeignClient(name = "centerstage", contextId = "companyServiceRpc", path = "/centerstage/company")
public interface CompanyServiceRpc {
}
