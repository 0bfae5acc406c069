// Stand-in for the platform's multi-basedata property (host platform API): rows each referencing a basedata row.
package kd.bos.entity.property;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Rows of the item type: {@code id}, {@code fbasedataid} (the referenced row; {@code fbasedataid_id}). */
public class MulBasedataProp extends FieldProp implements IBasedataField {

    private DynamicObjectType itemType;

    @Override
    public String getBaseEntityId() {
        return spec.getString("entity");
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public Object newValue(DynamicObject owner) {
        return new DynamicObjectCollection(itemType, owner);
    }

    /** Rows are kept; referenced rows or pks (collection or array) become new rows. */
    @Override
    public Object convert(Object v, DynamicObject owner) {
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType, owner);
        for (Object item : items(v)) {
            DynamicObject row = item instanceof DynamicObject ? (DynamicObject) item : null;
            if (row != null && row.getDataEntityType() == itemType) {
                rows.add(row);
            } else if (row != null && row.getDataEntityType().getProperty("fbasedataid") != null) {
                rows.addNew().set("fbasedataid", row.values().get("fbasedataid"));
            } else {
                rows.addNew().set("fbasedataid", item);
            }
        }
        return rows;
    }

    static Collection<?> items(Object v) {
        if (v == null) {
            return Collections.emptyList();
        }
        if (v instanceof Collection) {
            return new ArrayList<>((Collection<?>) v);
        }
        if (v.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(v); i++) {
                list.add(Array.get(v, i));
            }
            return list;
        }
        return Collections.singletonList(v);
    }
}
