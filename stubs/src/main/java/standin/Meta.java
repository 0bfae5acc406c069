// Stand-in machinery (no platform name): registry of form/entity metadata read from metadata/*.json and code.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.ByteStreams;

/**
 * Metadata registry keyed by number. Keys beyond DESIGN.md §3: {@code id} (metadata id, default the number),
 * {@code inheritPath}, {@code parent} (number or id of the entity a form shows; its rows are the parent's),
 * {@code kind} ("query" with {@code entity} = main entity number), {@code hisModel} (history-model entity),
 * {@code metaRows} (rows are the registered entities: entity-object view), entry {@code "store": false} (rows not stored).
 */
public final class Meta {

    private static Map<String, JSONObject> all;
    private static final Map<String, JSONObject> LOADED = new LinkedHashMap<>();
    private static int version;

    private Meta() {
    }

    private static synchronized Map<String, JSONObject> all() {
        if (all == null) {
            all = new LinkedHashMap<>();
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

    private static void readRoot(URL url) throws IOException {
        if ("file".equals(url.getProtocol())) {
            File[] files = new File(URI.create(url.toString())).listFiles((d, n) -> n.endsWith(".json"));
            if (files != null) {
                java.util.Arrays.sort(files);
                for (File f : files) {
                    put(parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
                }
            }
        } else if ("jar".equals(url.getProtocol())) {
            JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
            for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements();) {
                JarEntry e = en.nextElement();
                if (e.getName().startsWith("metadata/") && e.getName().endsWith(".json")) {
                    try (InputStream in = jar.getInputStream(e)) {
                        put(parse(new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8)));
                    }
                }
            }
        }
    }

    private static JSONObject parse(String text) {
        return JSON.parseObject(text, Feature.OrderedField);
    }

    private static void put(JSONObject meta) {
        all.put(meta.getString("number"), meta);
    }

    /** Raw metadata of a number, or null. */
    public static synchronized JSONObject get(String number) {
        return number == null ? null : all().get(number);
    }

    public static boolean exists(String number) {
        return get(number) != null;
    }

    /** Every registered metadata. */
    public static synchronized Collection<JSONObject> list() {
        return new ArrayList<>(all().values());
    }

    /** Registers (or replaces) a metadata; its physical tables are described anew. */
    public static synchronized void register(JSONObject meta) {
        all().put(meta.getString("number"), meta);
        version++;
        Store.describe(meta);
    }

    /** Forgets a metadata; its physical tables stay until dropped. */
    public static synchronized void remove(String number) {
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
            synchronized (Meta.class) {
                LOADED.put(json.getString("number"), json);
            }
            register(json);
        } else {
            Store.loadData(json);
        }
    }

    /** Back to the classpath and loaded files: drops what code registered or removed. */
    public static synchronized void reset() {
        all = null;
        version++;
    }

    /** Changes with every registration or removal (type caches compare it). */
    public static synchronized int version() {
        return version;
    }

    /** Metadata id of a number (key "id", else the number), or null when unknown. */
    public static String idOf(String number) {
        JSONObject m = get(number);
        return m == null ? null : m.getString("id") != null ? m.getString("id") : number;
    }

    /** Number of the metadata with this id (or number), or null. */
    public static synchronized String numberOf(String id) {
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
        for (int i = 0; m != null && i < 10; i++) {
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

    /** Whether the metadata describes an entity with rows of its own (not an app, query or parent-backed form). */
    public static boolean ownsRows(JSONObject m) {
        return m != null && !"query".equals(m.getString("kind")) && !"app".equals(m.getString("kind"))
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

    /** Ordered map of a metadata object's sub-object (fields, entries), never null. */
    public static Map<String, Object> section(JSONObject m, String key) {
        JSONObject s = m == null ? null : m.getJSONObject(key);
        return s == null ? new LinkedHashMap<>() : s;
    }
}
