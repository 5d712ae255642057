// Stand-in for the shared Redis-cache library's lookup service, as a Feign client of the peer stand-in (the real library is not available here).
package com.quatatec.redis.canal.service;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

import com.quatatec.redis.canal.dto.CompanyCacheDto;

/** Cached master data. Its package is one the service's @EnableFeignClients scans, so it is served by the peer stand-in. */
@FeignClient(name = "rediscanal", contextId = "iRedisCacheService", path = "/rediscanal")
public interface IRedisCacheService {

    /** The company with this code, or null when there is none. */
    @GetMapping("/companyCache")
    CompanyCacheDto getCompanyCache(@RequestParam(value = "companyCode", required = false) String companyCode);
}
