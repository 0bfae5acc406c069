// Stand-in for the platform's row collection (host platform API): entry rows and multi-basedata rows.
package kd.bos.dataentity.entity;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private transient DynamicObjectType type;
    private String typePath;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.typePath = type == null ? null : type.getPath();
    }

    /** Appends a new row of the collection's type (seq numbered when the type has one). */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        if (row.getDataEntityType().getProperty("seq") != null) {
            row.set("seq", size() + 1);
        }
        add(row);
        return row;
    }

    public int getRowCount() {
        return size();
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        type = typePath == null ? null : EntityMetadataCache.typeByPath(typePath);
    }
}
