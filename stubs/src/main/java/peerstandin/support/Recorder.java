// Stand-in support: keeps and logs what the coupon service delivers to the peer stand-in.
package peerstandin.support;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A call that delivers something (a message, a progress report, a coupon use...) is recorded under a name
 * (by convention "Interface.method", e.g. "SysBatchTaskRpc.updateTaskProgress"): logged as JSON and kept in
 * memory. GET /_recorded?name=... lists them (all names without the parameter).
 */
@Slf4j
@RestController
public class Recorder {

    private final ObjectMapper mapper;
    private final List<Map<String, Object>> calls = new ArrayList<>();

    public Recorder(ObjectMapper mapper) {
        this.mapper = mapper;
    }

    /** Records one delivered call; returns its sequence number (1, 2, ...). */
    public synchronized int record(String name, Object payload) {
        JsonNode body = mapper.valueToTree(payload);
        Map<String, Object> call = new LinkedHashMap<>();
        call.put("seq", calls.size() + 1);
        call.put("name", name);
        call.put("at", new Date());
        call.put("payload", body);
        calls.add(call);
        try {
            log.info("delivered {} #{}: {}", name, call.get("seq"), mapper.writeValueAsString(body));
        } catch (JsonProcessingException e) {
            log.info("delivered {} #{}: {}", name, call.get("seq"), body);
        }
        return (Integer) call.get("seq");
    }

    /** The recorded calls of one name (all if name is null), oldest first. */
    public synchronized List<Map<String, Object>> recorded(String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : calls) {
            if (name == null || name.equals(c.get("name"))) {
                out.add(c);
            }
        }
        return out;
    }

    @GetMapping("/_recorded")
    public List<Map<String, Object>> list(@RequestParam(value = "name", required = false) String name) {
        return recorded(name);
    }
}
