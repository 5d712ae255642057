// Stand-in support: reads the peer stand-in's data file (stubs/peer/data.json) that a person can edit.
package peerstandin.support;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * The data file is one JSON object; each top-level key is a section holding an array of rows.
 * Rows use the field names of the DTO they stand for, so {@link #rows(String, Class)} converts them directly.
 * The file is read again whenever it changes on disk, so edits apply without a restart.
 */
@Component
public class PeerData {

    private final ObjectMapper mapper;
    private final File file;
    private long loadedAt = -1;
    private JsonNode root;

    public PeerData(ObjectMapper mapper, @Value("${peer.data-file:stubs/peer/data.json}") String path) {
        this.mapper = mapper;
        this.file = new File(path);
        root();
    }

    /** The whole file (read again if it changed). */
    public synchronized JsonNode root() {
        if (root == null || file.lastModified() != loadedAt) {
            try {
                loadedAt = file.lastModified();
                root = mapper.readTree(file);
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read peer data file " + file.getAbsolutePath(), e);
            }
        }
        return root;
    }

    /** The rows of a section as JSON nodes (empty if the section is missing). */
    public List<JsonNode> nodes(String section) {
        List<JsonNode> out = new ArrayList<>();
        JsonNode arr = root().get(section);
        if (arr != null && arr.isArray()) {
            arr.forEach(out::add);
        }
        return out;
    }

    /** The rows of a section converted to a DTO class (unknown keys ignored). */
    public <T> List<T> rows(String section, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonNode n : nodes(section)) {
            out.add(convert(n, type));
        }
        return out;
    }

    /** The rows of a section, converted, that pass a filter. */
    public <T> List<T> rows(String section, Class<T> type, Predicate<T> filter) {
        List<T> out = new ArrayList<>();
        for (T t : rows(section, type)) {
            if (filter.test(t)) {
                out.add(t);
            }
        }
        return out;
    }

    /** The first row whose field (as text) equals the value, or null. */
    public JsonNode find(String section, String field, Object value) {
        if (value == null) {
            return null;
        }
        for (JsonNode n : nodes(section)) {
            JsonNode f = n.get(field);
            if (f != null && !f.isNull() && Objects.equals(f.asText(), String.valueOf(value))) {
                return n;
            }
        }
        return null;
    }

    /** The first row whose field equals the value, converted, or null. */
    public <T> T find(String section, String field, Object value, Class<T> type) {
        JsonNode n = find(section, field, value);
        return n == null ? null : convert(n, type);
    }

    /** Text of a field of a row, or null. */
    public static String text(JsonNode row, String field) {
        JsonNode f = row == null ? null : row.get(field);
        return f == null || f.isNull() ? null : f.asText();
    }

    /** True if the field of a row (as text) equals the value; a null value is no condition and matches any row. */
    public static boolean is(JsonNode row, String field, Object value) {
        return value == null || Objects.equals(text(row, field), String.valueOf(value));
    }

    /** Long of a field of a row, or null. */
    public static Long longValue(JsonNode row, String field) {
        JsonNode f = row == null ? null : row.get(field);
        return f == null || f.isNull() ? null : f.asLong();
    }

    public <T> T convert(Object from, Class<T> type) {
        JsonNode n = from instanceof JsonNode ? (JsonNode) from : mapper.valueToTree(from);
        return mapper.convertValue(n, type);
    }

    public ObjectMapper mapper() {
        return mapper;
    }
}
