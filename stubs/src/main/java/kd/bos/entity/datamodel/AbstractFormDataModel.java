// Stand-in for the form data model (host platform API): the form's data entity, entries, change events.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.LargeTextProp;
import standin.FormView;
import standin.Meta;

/**
 * Holds one data entity and serves field reads and writes by finding the object that owns each
 * key: the header, or the current or given row of an entry, where a sub-entry is looked up under
 * the current row of its parent entry. The constructor indexes metadata fields and entries into
 * specs, owner and parents, and current keeps the selected row of each entry, clamped into range
 * when it is read. setValue fires propertyChanged through the view only when the formatted value
 * differs and no beginInit is open. Deleting a row renumbers seq and fires afterDeleteRow.
 * setDataEntity must come before any access, since data starts null.
 */
public abstract class AbstractFormDataModel implements IDataModel {
    private final FormView view;
    private final String entity;
    /** Field spec by key (entries included), the entry holding each field ("" = header), each entry's parent entry. */
    private final Map<String, JSONObject> specs = new LinkedHashMap<>();
    private final Map<String, String> owner = new HashMap<>();
    private final Map<String, String> parents = new HashMap<>();
    private final Map<String, Integer> current = new HashMap<>();
    private DynamicObject data;
    private int init;
    private boolean changed;

    protected AbstractFormDataModel(FormView view, String entity) {
        this.view = view;
        this.entity = entity;
        JSONObject meta = Meta.get(entity);
        if (meta != null) {
            // a layout (a field-less form over an entity) has the fields of the entity it extends
            index("query".equals(meta.getString("kind")) ? meta : Meta.get(Meta.entityOf(entity)), "");
        }
    }

    private void index(JSONObject node, String entry) {
        JSONObject fields = node.getJSONObject("fields");
        for (String k : fields == null ? new ArrayList<String>() : fields.keySet()) {
            Object s = fields.get(k);
            specs.put(k, s instanceof JSONObject ? (JSONObject) s : new JSONObject().fluentPut("type", s));
            owner.put(k, entry);
        }
        JSONObject entries = node.getJSONObject("entries");
        for (String k : entries == null ? new ArrayList<String>() : entries.keySet()) {
            owner.put(k, entry);
            parents.put(k, entry);
            index(entries.getJSONObject(k), k);
        }
    }

    /** Field keys in metadata order with their specs (entries excluded). */
    public Map<String, JSONObject> getFieldSpecs() { return specs; }

    /** The entry holding a field, "" for the header, null when unknown. */
    public String entryOf(String key) {
        String k = key.contains(".") ? key.substring(0, key.indexOf('.')) : key;
        if (!owner.containsKey(k) && k.endsWith("_id")) {
            k = k.substring(0, k.length() - 3);
        }
        return owner.get(k);
    }

    public boolean isEntry(String key) { return parents.containsKey(key); }

    public String getEntity() { return entity; }

    /** A fresh data entity of the form's type (untyped when the form has no metadata). */
    public DynamicObject newDataEntity() {
        return Meta.exists(entity) ? new DynamicObject(EntityMetadataCache.getDataEntityType(entity)) : new DynamicObject();
    }

    public void setDataEntity(DynamicObject data) {
        this.data = data;
        current.clear();
        changed = false;
    }

    @Override
    public DynamicObject getDataEntity() { return data; }

    @Override
    public DynamicObject getDataEntity(boolean includeEntries) { return data; }

    private DynamicObject holder(String key, int row) {
        String e = entryOf(key);
        if (e == null || e.isEmpty() || isEntry(key)) {
            return e == null || e.isEmpty() ? data : rowOf(e, getEntryCurrentRowIndex(e));
        }
        return rowOf(e, row < 0 ? getEntryCurrentRowIndex(e) : row);
    }

    private DynamicObject rowOf(String entry, int row) {
        DynamicObjectCollection c = getEntryEntity(entry);
        return c == null || row < 0 || row >= c.size() ? null : c.get(row);
    }

    @Override
    public Object getValue(String key) { return getValue(key, -1); }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject h = holder(key, row);
        return h == null ? null : h.get(key);
    }

    @Override
    public void setValue(String key, Object value) { setValue(key, value, -1); }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject h = holder(key, row);
        if (h == null) {
            return;
        }
        String e = entryOf(key);
        int r = e == null || e.isEmpty() ? 0 : row < 0 ? getEntryCurrentRowIndex(e) : row;
        Object old = h.get(key);
        String before = FormView.fmt(old);
        if (value != old) {
            h.set(key, value);
            if (getProperty(key) instanceof LargeTextProp) {
                h.set(key + "_tag", h.get(key));
            }
        }
        Object now = h.get(key);
        changed = true;
        if (init == 0 && !before.equals(FormView.fmt(now))) {
            Object was = old instanceof Collection ? new ArrayList<>((Collection<?>) old) : old;
            PropertyChangedArgs args = new PropertyChangedArgs(getProperty(key), new ChangeData(r, was, now));
            view.fire(p -> p.propertyChanged(args));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        String p = parents.get(entry);
        if (p == null || p.isEmpty()) {
            return data.getDynamicObjectCollection(entry);
        }
        DynamicObject pr = rowOf(p, getEntryCurrentRowIndex(p));
        return pr == null ? new DynamicObjectCollection() : pr.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) { return rowOf(entry, row); }

    @Override
    public int createNewEntryRow(String entry) {
        DynamicObjectCollection c = getEntryEntity(entry);
        c.addNew().set("seq", c.size());
        changed = true;
        current.put(entry, c.size() - 1);
        return c.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entry);
        }
        return rows;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entry, DynamicObject rowData, int count) { return batchCreateNewEntryRow(entry, count); }

    /** Creates one row per row of the setter, filled with its values. */
    public int[] batchCreateNewEntryRow(String entry, TableValueSetter values) {
        int[] rows = batchCreateNewEntryRow(entry, values.getCount());
        DynamicObjectCollection c = getEntryEntity(entry);
        for (int i = 0; i < rows.length; i++) {
            for (String f : values.getFields()) {
                if (values.get(f, i) != null) {
                    c.get(rows[i]).set(f, values.get(f, i));
                }
            }
        }
        return rows;
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
        current.remove(entry);
        changed = true;
    }

    public void deleteEntryRow(String entry, int row) {
        DynamicObjectCollection c = getEntryEntity(entry);
        if (row < 0 || row >= c.size()) {
            return;
        }
        c.remove(row);
        for (int i = 0; i < c.size(); i++) {
            c.get(i).set("seq", i + 1);
        }
        changed = true;
        current.put(entry, Math.min(row, c.size() - 1));
        AfterDeleteRowEventArgs args = new AfterDeleteRowEventArgs();
        view.fire(p -> p.afterDeleteRow(args));
    }

    @Override
    public int getEntryRowCount(String entry) { return getEntryEntity(entry).size(); }

    @Override
    public int getEntryCurrentRowIndex(String entry) {
        int n = getEntryEntity(entry).size();
        Integer r = current.get(entry);
        return n == 0 ? -1 : r == null || r < 0 ? 0 : Math.min(r, n - 1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entry, int row) { current.put(entry, row); }

    @Override
    public void updateEntryCache(DynamicObjectCollection rows) { }

    @Override
    public IDataEntityProperty getProperty(String key) {
        String e = entryOf(key);
        DynamicObjectType t = e == null || e.isEmpty() ? data.getDataEntityType() : getEntryEntity(e).getDynamicObjectType();
        return t == null ? null : t.getProperty(key);
    }

    @Override
    public void beginInit() { init++; }

    @Override
    public void endInit() { init = Math.max(0, init - 1); }

    @Override
    public boolean getDataChanged() { return changed; }

    @Override
    public void setDataChanged(boolean changed) { this.changed = changed; }

    @Override
    public Object getChangeDesc() { return changed ? "changed" : ""; }
}
