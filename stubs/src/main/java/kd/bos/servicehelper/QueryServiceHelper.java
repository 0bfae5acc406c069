// Stand-in for the platform's query service (host platform API): flat rows keyed by the selected names.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import standin.Store;

/**
 * Select lists: comma-separated dotted paths, each optionally "as alias". Basedata values come as their pk,
 * multilingual ones as current text. Selecting into an entry or multi-basedata field gives one row per entry row.
 */
public class QueryServiceHelper {

    private static final Pattern AS = Pattern.compile("(?i)^(.+?)\\s+as\\s+(\\S+)$");

    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        return query(entity, fields, filters, null, -1);
    }

    /** At most {@code top} rows (all when negative). */
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters, String orderBy, int top) {
        List<String[]> select = parse(fields);
        DynamicObjectType type = new DynamicObjectType(entity);
        select.forEach(s -> type.addProperty(new FieldProp().init(s[1], "query", null)));
        DynamicObjectCollection out = new DynamicObjectCollection(type, null);
        for (Object[] values : rows(entity, select, filters, orderBy, top)) {
            DynamicObject row = new DynamicObject(type);
            for (int i = 0; i < values.length; i++) {
                row.values().put(select.get(i)[1], values[i]);
            }
            out.add(row);
        }
        return out;
    }

    /** The first row, or null. */
    public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entity, fields, filters, null, 1);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The same rows as a data set whose columns are the selected names. */
    public static DataSet queryDataSet(String algoKey, String entity, String fields, QFilter[] filters, String orderBy) {
        List<String[]> select = parse(fields);
        List<String> columns = new ArrayList<>();
        select.forEach(s -> columns.add(s[1]));
        // The algoKey argument is ignored here, whereas the platform passes it on to the data set
        // it builds.
        return new DataSet(columns, rows(entity, select, filters, orderBy, -1));
    }

    private static List<String[]> parse(String fields) {
        List<String[]> out = new ArrayList<>();
        for (String f : fields.split(",")) {
            Matcher m = AS.matcher(f.trim());
            out.add(m.matches() ? new String[] {m.group(1).trim(), m.group(2)} : new String[] {f.trim(), f.trim()});
        }
        return out;
    }

    private static List<Object[]> rows(String entity, List<String[]> select, QFilter[] filters, String orderBy, int top) {
        DynamicObjectType main = EntityMetadataCache.getDataEntityType(entity);
        String expand = null;
        for (String[] s : select) {
            IDataEntityProperty p = main.getProperty(s[0].split("\\.")[0]);
            if (p instanceof EntryProp || p instanceof MulBasedataProp) {
                expand = p.getName();
                break;
            }
        }
        List<Object[]> out = new ArrayList<>();
        for (DynamicObject row : Store.find(entity, filters, orderBy)) {
            List<DynamicObject> elems = expand == null ? Collections.singletonList(null) : row.getDynamicObjectCollection(expand);
            if (elems.isEmpty()) {
                elems = Collections.singletonList(null);
            }
            for (DynamicObject e : elems) {
                if (e != null && !QFilter.testAll(only(row, expand, e), filters)) {
                    continue;
                }
                if (top >= 0 && out.size() >= top) {
                    return out;
                }
                Object[] values = new Object[select.size()];
                for (int i = 0; i < values.length; i++) {
                    String path = select.get(i)[0];
                    Object v;
                    if (expand != null && (path.equals(expand) || path.startsWith(expand + "."))) {
                        String rest = path.equals(expand) ? null : path.substring(expand.length() + 1);
                        v = e == null ? null : rest != null ? e.get(rest) : e.values().containsKey("fbasedataid") ? e.get("fbasedataid_id") : e.getPkValue();
                    } else {
                        v = row.get(path);
                    }
                    values[i] = v instanceof DynamicObjectCollection ? null : Store.plain(v);
                }
                out.add(values);
            }
        }
        return out;
    }

    /** The row seen with only one row in its expanded collection (so entry filters apply per entry row). */
    private static DynamicObject only(DynamicObject row, String key, DynamicObject elem) {
        DynamicObject view = new DynamicObject(row.getDataEntityType());
        view.values().putAll(row.values());
        DynamicObjectCollection one = new DynamicObjectCollection(elem.getDataEntityType(), view);
        one.add(elem);
        view.values().put(key, one);
        return view;
    }
}
