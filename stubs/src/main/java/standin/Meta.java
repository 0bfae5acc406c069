// Stand-in for the platform's metadata repository (runner machinery): form/entity metadata read from metadata/*.json and code.
package standin;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

/**
 * Metadata registry keyed by number. Extra keys the stand-in reads: {@code id} (metadata id, default the number),
 * {@code parent} (number or id of the entity a form shows; its rows are the parent's),
 * {@code kind} ("query" with {@code entity} = main entity number), {@code hisModel} (history-model entity),
 * {@code metaRows} (rows are the registered entities: entity-object view), entry {@code "store": false} (rows not stored),
 * {@code appId} (the app a form belongs to), {@code rowForm} (the form a list opens the entity's rows in),
 * operation {@code needSelect} (a list refuses it while no row is selected).
 * A file without "number" holds rows shipped with the metadata.
 */
public final class Meta {

    private static Map<String, JSONObject> all;
    /** Data files among the classpath metadata (no "number"): rows shipped with the metadata, e.g. an app's record. */
    private static final List<JSONObject> SHIPPED = new ArrayList<>();
    private static final Map<String, JSONObject> LOADED = new LinkedHashMap<>();
    private static int version;

    private Meta() {
    }

    private static Map<String, JSONObject> all() {
        if (all == null) {
            all = new LinkedHashMap<>();
            SHIPPED.clear();
            try {
                Enumeration<URL> roots = Meta.class.getClassLoader().getResources("metadata");
                while (roots.hasMoreElements()) {
                    readRoot(roots.nextElement());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            all.putAll(LOADED);
        }
        return all;
    }

    /** Reads the metadata files of a classpath folder (the build's class folders); data files are kept apart. */
    private static void readRoot(URL url) throws IOException {
        File[] files = new File(URI.create(url.toString())).listFiles((d, n) -> n.endsWith(".json"));
        java.util.Arrays.sort(files);
        for (File f : files) {
            JSONObject json = parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            if (json.containsKey("number")) {
                put(json);
            } else {
                SHIPPED.add(json);
            }
        }
    }

    /** Data files shipped among the classpath metadata. */
    public static List<JSONObject> shipped() {
        all();
        return new ArrayList<>(SHIPPED);
    }

    private static JSONObject parse(String text) {
        return JSON.parseObject(text, Feature.OrderedField);
    }

    private static void put(JSONObject meta) {
        all.put(meta.getString("number"), meta);
    }

    /** Raw metadata of a number, or null. */
    public static JSONObject get(String number) {
        return number == null ? null : all().get(number);
    }

    public static boolean exists(String number) {
        return get(number) != null;
    }

    /** Every registered metadata. */
    public static Collection<JSONObject> list() {
        return new ArrayList<>(all().values());
    }

    /** Registers (or replaces) a metadata; its physical tables are described anew. */
    public static void register(JSONObject meta) {
        all().put(meta.getString("number"), meta);
        version++;
        Store.describe(meta);
    }

    /** Forgets a metadata; its physical tables stay until dropped. */
    public static void remove(String number) {
        if (all().remove(number) != null) {
            version++;
        }
    }

    /** Reads a metadata file (has "number"); any other JSON file is a data file for {@link Store#loadData}. */
    public static void loadFile(File file) {
        JSONObject json;
        try {
            json = parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + file, e);
        }
        if (json.containsKey("number")) {
            LOADED.put(json.getString("number"), json);
            register(json);
        } else {
            Store.loadData(json);
        }
    }

    /** Back to the classpath and loaded files: drops what code registered or removed. */
    public static void reset() {
        all = null;
        version++;
    }

    /** Changes with every registration or removal (type caches compare it). */
    public static int version() {
        return version;
    }

    /** Metadata id of a number (key "id", else the number), or null when unknown. */
    public static String idOf(String number) {
        JSONObject m = get(number);
        return m == null ? null : m.getString("id") != null ? m.getString("id") : number;
    }

    /** Number of the metadata with this id (or number), or null. */
    public static String numberOf(String id) {
        if (id == null) {
            return null;
        }
        for (JSONObject m : all().values()) {
            if (id.equals(m.getString("id"))) {
                return m.getString("number");
            }
        }
        return all().containsKey(id) ? id : null;
    }

    /** The entity whose rows a number reads: follows {@code parent} of field-less forms and {@code entity} of queries. */
    public static String entityOf(String number) {
        JSONObject m = get(number);
        while (m != null) {
            String next = "query".equals(m.getString("kind")) ? m.getString("entity")
                : m.containsKey("fields") || m.containsKey("entries") ? null : numberOf(m.getString("parent"));
            if (next == null) {
                break;
            }
            number = next;
            m = get(number);
        }
        return number;
    }

    /** Whether the metadata describes an entity with rows of its own (not a query or parent-backed form). */
    public static boolean ownsRows(JSONObject m) {
        return m != null && !"query".equals(m.getString("kind"))
            && (m.getString("parent") == null || m.containsKey("fields") || m.containsKey("entries"));
    }

    /** Field spec normalised to an object with "type". */
    public static JSONObject spec(Object spec) {
        if (spec instanceof JSONObject) {
            return (JSONObject) spec;
        }
        JSONObject s = new JSONObject(true);
        s.put("type", String.valueOf(spec));
        return s;
    }

    /** Caption of a metadata node or field spec: its "name", else the key. */
    public static String name(JSONObject node, String key) {
        return node.getString("name") != null ? node.getString("name") : key;
    }

    /** DB column of a field: "column", else "f" + key. */
    public static String column(JSONObject spec, String key) {
        return spec.getString("column") != null ? spec.getString("column") : "f" + key;
    }

    /** Text length of a field: "length", else 255. */
    public static int length(JSONObject spec) {
        return spec.getIntValue("length") > 0 ? spec.getIntValue("length") : 255;
    }

    /** Ordered map of a metadata object's sub-object (fields, entries), never null. */
    public static Map<String, Object> section(JSONObject m, String key) {
        JSONObject s = m == null ? null : m.getJSONObject(key);
        return s == null ? new LinkedHashMap<>() : s;
    }
}
