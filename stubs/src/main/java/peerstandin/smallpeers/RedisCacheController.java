// Stand-in for the shared Redis-cache library's company lookup, served over HTTP (the real library is not available here).
package peerstandin.smallpeers;

import com.quatatec.redis.canal.dto.CompanyCacheDto;
import com.quatatec.redis.canal.service.IRedisCacheService;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.PeerData;

/** companies rows: companyId, companyCode, companyName. An unknown code answers an empty body (null). */
@RestController
@RequestMapping("/rediscanal")
public class RedisCacheController implements IRedisCacheService {

    private final PeerData data;

    public RedisCacheController(PeerData data) {
        this.data = data;
    }

    @Override
    public CompanyCacheDto getCompanyCache(String companyCode) {
        return data.find("companies", "companyCode", companyCode, CompanyCacheDto.class);
    }
}
