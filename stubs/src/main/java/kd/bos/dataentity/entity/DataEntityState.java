// Stand-in for the platform's data entity state (host platform API): changed properties of a row.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState implements Serializable {

    private final transient DynamicObject owner;
    private final Set<String> changed = new LinkedHashSet<>();

    DataEntityState(DynamicObject owner) {
        this.owner = owner;
    }

    void changed(String name) {
        changed.add(name);
    }

    /** Removed-rows flag: the stand-in does not track removed rows. */
    public void setRemovedItems(boolean removedItems) {
    }

    /** Declared properties set since the row was made. */
    public List<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> out = new ArrayList<>();
        for (String name : changed) {
            IDataEntityProperty p = owner == null || owner.getDataEntityType() == null ? null
                : owner.getDataEntityType().getProperty(name);
            if (p != null) {
                out.add(p);
            }
        }
        return out;
    }
}
