// Stand-in for the platform's entry property (host platform API): the rows of an entry.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryProp extends FieldProp {

    private DynamicObjectType itemType;

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    @Override
    public Object newValue(DynamicObject owner) {
        return new DynamicObjectCollection(itemType, owner);
    }

    @Override
    public Object convert(Object v, DynamicObject owner) {
        DynamicObjectCollection rows = new DynamicObjectCollection(itemType, owner);
        for (Object row : MulBasedataProp.items(v)) {
            rows.add((DynamicObject) row);
        }
        return rows;
    }
}
