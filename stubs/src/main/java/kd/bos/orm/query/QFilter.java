// Stand-in for the platform's query filter (host platform API): a condition, combined with and/or, tested in memory.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/**
 * {@code property cp value}; cp: =, !=, in, not in, is null.
 * {@link #and}/{@link #or} add to this filter and return it; they apply left to right.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {Boolean.TRUE, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {Boolean.FALSE, filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Stand-in: whether a row matches (any value along entry / multi-basedata rows may match). */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean and = (Boolean) nest[0];
            if (and ? result : !result) {
                result = ((QFilter) nest[1]).test(row);
            }
        }
        return result;
    }

    /** Stand-in: whether a row matches every filter (null filters ignored). */
    public static boolean testAll(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testSelf(DynamicObject row) {
        for (Object v : Store.values(row, property.split("\\."), 0, new ArrayList<>())) {
            if (matches(v)) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object v) {
        switch (cp) {
            case "=": return eq(v, value);
            case "!=": return !eq(v, value);
            case "in": return in(v);
            case "not in": return !in(v);
            case "is null": return v == null || "".equals(v);
            // Other compare types, such as > or like, throw here, while the platform QFilter
            // accepts them.
            default: throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    private static boolean eq(Object a, Object b) {
        return a == null || b == null ? a == b || "".equals(a) && b == null : Store.compare(a, b) == 0;
    }

    private boolean in(Object v) {
        Collection<?> items = value instanceof Collection ? (Collection<?>) value : arrayOrSingle(value);
        for (Object item : items) {
            if (eq(v, item)) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> arrayOrSingle(Object v) {
        List<Object> list = new ArrayList<>();
        if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < java.lang.reflect.Array.getLength(v); i++) {
                list.add(java.lang.reflect.Array.get(v, i));
            }
        } else {
            list.add(v);
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("(" + property + " " + cp + (value == null ? "" : " " + value));
        for (Object[] nest : nests) {
            sb.append((Boolean) nest[0] ? " and " : " or ").append(nest[1]);
        }
        return sb.append(")").toString();
    }
}
