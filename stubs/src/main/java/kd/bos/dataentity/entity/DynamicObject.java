// Stand-in for the platform's data row (host platform API): typed values, references, entries and dotted paths.
package kd.bos.dataentity.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FieldProp;
import standin.Ref;

/**
 * A row: declared properties come from its type (defaults filled at creation), other names are plain values.
 * Basedata fields hold the referenced row (read lazily from the store) and answer {@code <field>_id}.
 */
public class DynamicObject implements Serializable {

    private transient DynamicObjectType type;
    private String typePath;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private DataEntityState state;

    public DynamicObject() {
        this(null);
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("") : type;
        this.typePath = this.type.getPath();
        for (IDataEntityProperty p : this.type.getProperties()) {
            if (p instanceof FieldProp) {
                values.put(p.getName(), ((FieldProp) p).newValue(this));
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** Value of a property, a plain key, a dotted path through references, or {@code <basedata>_id}. */
    public Object get(String key) {
        if (values.containsKey(key)) {
            Object v = values.get(key);
            if (v instanceof Ref) {
                DynamicObject row = ((Ref) v).resolve();
                if (row != null) {
                    values.put(key, row);
                }
                return row;
            }
            return v;
        }
        int dot = key.indexOf('.');
        if (dot > 0) {
            Object head = get(key.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(key.substring(dot + 1)) : null;
        }
        if (key.endsWith("_id")) {
            String base = key.substring(0, key.length() - 3);
            Object v = values.get(base);
            if (v instanceof Ref) {
                return ((Ref) v).getPk();
            }
            if (v instanceof DynamicObject) {
                return ((DynamicObject) v).getPkValue();
            }
            IDataEntityProperty p = type.getProperty(base);
            return p instanceof BasedataProp ? ((BasedataProp) p).emptyPk() : null;
        }
        return null;
    }

    /** Value of the type's property at that position. */
    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    /** Sets a value, converted to the property's type (a pk on a basedata field becomes a reference). */
    public void set(String key, Object value) {
        IDataEntityProperty p = type.getProperty(key);
        if (p == null && key.endsWith("_id") && type.getProperty(key.substring(0, key.length() - 3)) instanceof BasedataProp) {
            set(key.substring(0, key.length() - 3), value);
            return;
        }
        values.put(key, p instanceof FieldProp ? ((FieldProp) p).convert(value, this) : value);
        if (p != null) {
            getDataEntityState().changed(key);
        }
    }

    public String getString(String key) {
        Object v = get(key);
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        return v == null ? null : v instanceof DynamicObject ? String.valueOf(((DynamicObject) v).getPkValue()) : v.toString();
    }

    public long getLong(String key) {
        Object v = get(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1L : 0L;
        }
        String s = v == null ? "" : v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s).longValue();
    }

    public int getInt(String key) {
        return (int) getLong(key);
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
    }

    public Date getDate(String key) {
        return (Date) get(key);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        return (DynamicObjectCollection) get(key);
    }

    /** The value as multilingual text (plain text wrapped). */
    public LocaleString getLocaleString(String key) {
        Object v = get(key);
        if (v == null || v instanceof LocaleString) {
            return (LocaleString) v;
        }
        return new LocaleString(v instanceof ILocaleString ? ((ILocaleString) v).getLocaleValue() : v.toString());
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public DataEntityState getDataEntityState() {
        if (state == null) {
            state = new DataEntityState(this);
        }
        return state;
    }

    /** Stand-in: the raw values (basedata not yet read are {@link Ref}s). */
    public Map<String, Object> values() {
        return values;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        type = typePath == null ? new DynamicObjectType("") : EntityMetadataCache.typeByPath(typePath);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
