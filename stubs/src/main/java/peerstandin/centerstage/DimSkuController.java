// Stand-in for the centre service's SKU API (the real server is not available here).
package peerstandin.centerstage;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.quatatec.centerstageservice.models.po.SysDimSkuPo;
import com.quatatec.centerstageservice.rpc.SysDimSkuServiceRpc;
import com.quatatec.utils.responseinfo.ResponseData;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import peerstandin.support.Answers;
import peerstandin.support.PeerData;

import java.util.ArrayList;
import java.util.List;

/**
 * skus rows: skuCode, sysCompanyId, sysBrandId, productCode, cata1Code, cata2Code, cata3Code, yearPrd and
 * properties, an array of {type, offlineCode} (type 2 = season), answered as the JSON text the DTO holds.
 */
@RestController
@RequestMapping("/centerstage/dimSku")
public class DimSkuController implements SysDimSkuServiceRpc {

    private final CentreData centre;

    public DimSkuController(CentreData centre) {
        this.centre = centre;
    }

    @Override
    public ResponseData<List<SysDimSkuPo>> getSkuBySkuCodeStrBrandCompanyId(String skuCodes, Long brandId, Long sysCompanyId) {
        if (skuCodes == null || brandId == null || sysCompanyId == null) {
            return Answers.fail("skuCodes, brandId and sysCompanyId are required");
        }
        List<String> codes = CentreData.split(skuCodes);
        List<SysDimSkuPo> out = new ArrayList<>();
        for (JsonNode row : centre.data().nodes("skus")) {
            if (codes.contains(PeerData.text(row, "skuCode")) && PeerData.is(row, "sysBrandId", brandId)
                    && PeerData.is(row, "sysCompanyId", sysCompanyId)) {
                ObjectNode copy = row.deepCopy();
                JsonNode props = copy.get("properties");
                if (props != null && !props.isTextual()) {
                    copy.put("properties", props.toString());
                }
                out.add(centre.data().convert(copy, SysDimSkuPo.class));
            }
        }
        return Answers.ok(out);
    }
}
