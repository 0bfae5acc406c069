// Stand-in for the platform's database (runner machinery): the in-memory rows of every entity and its physical table descriptions.
package standin;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

/** One store per process: rows by entity number and primary key, kept as copies. */
public final class Store {

    private static final long FIRST_ID = 100001L;
    private static final Map<String, LinkedHashMap<Object, DynamicObject>> ROWS = new HashMap<>();
    private static Map<String, Table> tables;
    private static long nextId = FIRST_ID;

    private Store() {
    }

    /** Next primary key of the id counter (restarts on reset). */
    public static long nextId() {
        return nextId++;
    }

    /** Stores a copy of an entity row; a zero id (and zero entry-row ids) get new ids first. */
    public static void save(DynamicObject obj) {
        assignIds(obj);
        String entity = Meta.entityOf(obj.getDataEntityType().getName());
        ROWS.computeIfAbsent(entity, k -> new LinkedHashMap<>()).put(key(entity, obj.getPkValue()), copy(obj, true));
    }

    private static void assignIds(DynamicObject o) {
        DynamicObjectType t = o.getDataEntityType();
        if (t != null && t.getProperty("id") != null) {
            Object id = o.get("id");
            if (id == null || "".equals(id) || id instanceof Number && ((Number) id).longValue() == 0L) {
                o.set("id", id instanceof String ? String.valueOf(nextId()) : (Object) nextId());
            }
        }
        for (Object v : o.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(Store::assignIds);
            }
        }
    }

    /** A fresh copy of a stored row, or null. */
    public static DynamicObject load(String entity, Object pk) {
        entity = Meta.entityOf(entity);
        DynamicObject row = raw(entity).get(key(entity, pk));
        return row == null ? null : copy(row, false);
    }

    /** Copies of every row of an entity, in storing order. */
    public static List<DynamicObject> rows(String entity) {
        return find(entity, null, null);
    }

    /** Copies of the rows matching every filter (null entries ignored), ordered by e.g. "index asc, id desc". */
    public static List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : raw(Meta.entityOf(entity)).values()) {
            DynamicObject c = copy(row, false);
            if (QFilter.testAll(c, filters)) {
                out.add(c);
            }
        }
        sort(out, orderBy);
        return out;
    }

    public static void delete(String entity, Object pk) {
        entity = Meta.entityOf(entity);
        LinkedHashMap<Object, DynamicObject> rows = ROWS.get(entity);
        if (rows != null) {
            rows.remove(key(entity, pk));
        }
    }

    /** Data file: {"entity": [{"id": 1, "field": value, "ref": pk, "mulref": [pk], "entry": [{...}]}]}. */
    public static void loadData(JSONObject data) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(e.getKey());
            for (Object row : (JSONArray) e.getValue()) {
                DynamicObject obj = new DynamicObject(type);
                fill(obj, (JSONObject) row);
                save(obj);
            }
        }
    }

    private static void fill(DynamicObject obj, JSONObject json) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            IDataEntityProperty p = obj.getDataEntityType().getProperty(e.getKey());
            Object v = e.getValue();
            if (p instanceof EntryProp && v instanceof JSONArray) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                for (Object r : (JSONArray) v) {
                    fill(rows.addNew(), (JSONObject) r);
                }
            } else {
                obj.set(e.getKey(), v instanceof JSONArray && p != null ? ((JSONArray) v).toArray() : v);
            }
        }
    }

    /** Forgets every row, table change and code-registered metadata; ids restart; rows shipped with the metadata are stored. */
    public static void reset() {
        ROWS.clear();
        nextId = FIRST_ID;
        Meta.reset();
        tables = null;
        Meta.shipped().forEach(Store::loadData);
    }

    /** The stored rows of every entity as they are now (rows are kept as copies, so the maps suffice). */
    public static Map<String, ?> snapshot() {
        Map<String, LinkedHashMap<Object, DynamicObject>> copy = new HashMap<>();
        ROWS.forEach((entity, rows) -> copy.put(entity, new LinkedHashMap<>(rows)));
        return copy;
    }

    /** Puts back the rows of a snapshot, dropping what was stored since. */
    @SuppressWarnings("unchecked")
    public static void restore(Map<String, ?> snapshot) {
        ROWS.clear();
        ROWS.putAll((Map<String, LinkedHashMap<Object, DynamicObject>>) snapshot);
    }

    private static Map<Object, DynamicObject> raw(String entity) {
        LinkedHashMap<Object, DynamicObject> stored = ROWS.get(entity);
        JSONObject meta = Meta.get(entity);
        if (meta == null || !meta.getBooleanValue("metaRows")) {
            return stored == null ? new LinkedHashMap<>() : stored;
        }
        // rows of an entity-object view: one per registered entity, stored rows override
        Map<Object, DynamicObject> rows = new LinkedHashMap<>();
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        for (JSONObject m : Meta.list()) {
            if (!Meta.ownsRows(m)) {
                continue;
            }
            DynamicObject r = new DynamicObject(type);
            String[][] map = {{"id", "number"}, {"number", "number"}, {"name", "name"}, {"modeltype", "modelType"},
                {"bizappid", "appId"}};
            for (String[] kv : map) {
                if (type.getProperty(kv[0]) != null && m.get(kv[1]) != null) {
                    r.set(kv[0], m.get(kv[1]));
                }
            }
            rows.put(key(entity, r.getPkValue()), copy(r, true));
        }
        if (stored != null) {
            rows.putAll(stored);
        }
        return rows;
    }

    /** Primary key in the entity's pk type (Long, or String for "pk": "string"). */
    public static Object key(String entity, Object pk) {
        if (pk instanceof DynamicObject) {
            pk = ((DynamicObject) pk).getPkValue();
        }
        if (pk == null) {
            return null;
        }
        JSONObject meta = Meta.get(Meta.entityOf(entity));
        if (meta != null && "string".equals(meta.getString("pk"))) {
            return String.valueOf(pk);
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        try {
            return Long.parseLong(pk.toString().trim());
        } catch (NumberFormatException e) {
            return pk;
        }
    }

    /** Copy of a row; stored copies hold references to other entities' rows as {@link Ref}s. */
    public static DynamicObject copy(DynamicObject src, boolean stored) {
        DynamicObject c = new DynamicObject(src.getDataEntityType());
        for (Map.Entry<String, Object> e : src.values().entrySet()) {
            IDataEntityProperty p = src.getDataEntityType().getProperty(e.getKey());
            boolean dropped = stored && p instanceof EntryProp && Boolean.FALSE.equals(((EntryProp) p).getSpec().get("store"));
            c.values().put(e.getKey(), dropped ? ((EntryProp) p).newValue(c) : copyValue(e.getValue(), c, stored));
        }
        return c;
    }

    private static Object copyValue(Object v, DynamicObject owner, boolean stored) {
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection src = (DynamicObjectCollection) v;
            DynamicObjectCollection c = new DynamicObjectCollection(src.getDynamicObjectType(), owner);
            src.forEach(r -> c.add(copy(r, stored)));
            return c;
        }
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            if (stored && d.getDataEntityType() instanceof MainEntityType) {
                return new Ref(Meta.entityOf(d.getDataEntityType().getName()), d.getPkValue());
            }
            return copy(d, stored);
        }
        if (v instanceof LocaleString) {
            LocaleString c = v instanceof OrmLocaleValue ? new OrmLocaleValue() : new LocaleString();
            c.putAll((LocaleString) v);
            return c;
        }
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    /** Values at a dotted path: through references, entry rows and multi-basedata rows; pks for rows. */
    public static List<Object> values(Object cur, String[] path, int i, List<Object> out) {
        if (cur instanceof DynamicObjectCollection) {
            if (((DynamicObjectCollection) cur).isEmpty()) {
                out.add(null);
            }
            for (DynamicObject r : (DynamicObjectCollection) cur) {
                values(i == path.length ? r.get(r.getDataEntityType().getProperty("fbasedataid") != null ? "fbasedataid_id" : "id") : r,
                    path, i, out);
            }
        } else if (i == path.length || !(cur instanceof DynamicObject)) {
            out.add(i == path.length ? plain(cur) : null);
        } else {
            values(((DynamicObject) cur).get(path[i]), path, i + 1, out);
        }
        return out;
    }

    /** A value as it compares: rows give their pk, multilingual texts their current text. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        return v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v;
    }

    /** Compares two plain values: numbers numerically (numeric text too), booleans as "1"/"0", dates by time. */
    public static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b ? 0 : a == null ? -1 : 1;
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            try {
                return new BigDecimal(a.toString().trim()).compareTo(new BigDecimal(b.toString().trim()));
            } catch (NumberFormatException e) {
                return a.toString().compareTo(b.toString());
            }
        }
        return a instanceof Date && b instanceof Date ? ((Date) a).compareTo((Date) b) : a.toString().compareTo(b.toString());
    }

    private static Object norm(Object v) {
        v = plain(v);
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v instanceof Number ? new BigDecimal(v.toString()) : v;
    }

    private static void sort(List<DynamicObject> rows, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        String[] parts = orderBy.split(",");
        rows.sort((x, y) -> {
            for (String part : parts) {
                String[] w = part.trim().split("\\s+");
                String[] path = w[0].split("\\.");
                int c = compare(values(x, path, 0, new ArrayList<>()).get(0), values(y, path, 0, new ArrayList<>()).get(0));
                if (c != 0) {
                    return w.length > 1 && "desc".equalsIgnoreCase(w[1]) ? -c : c;
                }
            }
            return 0;
        });
    }

    // ---- physical tables ----

    /** A physical table as the database describes it. */
    public static final class Table {
        public final String name;
        /** Columns by upper-case name. */
        public final Map<String, Column> columns = new LinkedHashMap<>();

        Table(String name) {
            this.name = name;
        }

        void add(String column, String type, Integer length) {
            columns.put(column.toUpperCase(Locale.ROOT), new Column(column, type, length));
        }
    }

    /** A column: name, lower-case data type, character length (null when not a character type). */
    public static final class Column {
        public final String name;
        public String type;
        public Integer length;

        Column(String name, String type, Integer length) {
            this.name = name;
            this.type = type;
            this.length = length;
        }
    }

    private static Map<String, Table> tables() {
        if (tables == null) {
            tables = new LinkedHashMap<>();
            Meta.list().forEach(Store::describe);
        }
        return tables;
    }

    /** The table of that name (any case), or null. */
    public static Table table(String name) {
        return name == null ? null : tables().get(name.toUpperCase(Locale.ROOT));
    }

    /** Removes a table and, for an entity's main table, its stored rows (the entity's metadata may be gone already). */
    public static void dropTable(String name) {
        String upper = name.toUpperCase(Locale.ROOT);
        ROWS.keySet().removeIf(entity -> {
            JSONObject m = Meta.get(entity);
            return upper.equals((m != null && m.getString("table") != null ? m.getString("table") : "T_" + entity).toUpperCase(Locale.ROOT));
        });
        tables().remove(upper);
    }

    /** Describes the tables of an entity metadata: main table, and its _L table for multilingual fields. */
    static void describe(JSONObject meta) {
        if (tables == null || !Meta.ownsRows(meta)) {
            return;
        }
        String number = meta.getString("number");
        String name = meta.getString("table") != null ? meta.getString("table") : "T_" + number.toUpperCase(Locale.ROOT);
        Table main = new Table(name);
        Table lang = new Table(name + "_L");
        boolean stringPk = "string".equals(meta.getString("pk"));
        main.add("FID", stringPk ? "varchar" : "bigint", stringPk ? Integer.valueOf(36) : null);
        lang.add("FPKID", "varchar", 36);
        lang.add("FID", stringPk ? "varchar" : "bigint", stringPk ? Integer.valueOf(36) : null);
        lang.add("FLOCALEID", "varchar", 10);
        for (Map.Entry<String, Object> f : Meta.section(meta, "fields").entrySet()) {
            JSONObject spec = Meta.spec(f.getValue());
            String kind = spec.getString("type");
            String column = Meta.column(spec, f.getKey());
            int length = Meta.length(spec);
            if ("muliLangText".equals(kind)) {
                lang.add(column, "nvarchar", length);
            } else if (!"mulbasedata".equals(kind)) {
                String sql = sqlType(kind);
                main.add(column, sql, "varchar".equals(sql) ? Integer.valueOf(length) : "char".equals(sql) ? Integer.valueOf(1) : null);
            }
        }
        tables().put(name.toUpperCase(Locale.ROOT), main);
        if (lang.columns.size() > 3) {
            tables().put(lang.name.toUpperCase(Locale.ROOT), lang);
        }
    }

    private static String sqlType(String kind) {
        switch (kind) {
            case "largetext":
                return "ntext";
            case "checkbox":
                return "char";
            case "integer":
            case "time":
                return "int";
            case "bigint":
            case "basedata":
            case "user":
            case "employee":
            case "creater":
            case "modifier":
                return "bigint";
            case "decimal":
                return "decimal";
            case "date":
            case "datetime":
            case "createdate":
            case "modifydate":
                return "datetime";
            default:
                return "varchar";
        }
    }
}
