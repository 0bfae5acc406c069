// Stand-in for the platform's lazy reference (runner machinery): a stored reference to another entity's row, resolved when read.
package standin;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;

/** Reference held by a basedata field until read: entity number and primary key. */
public final class Ref implements Serializable {

    private final String entity;
    private final Object pk;

    public Ref(String entity, Object pk) {
        this.entity = entity;
        this.pk = pk;
    }

    public Object getPk() {
        return pk;
    }

    /** A fresh copy of the referenced row, or null when it is not stored. */
    public DynamicObject resolve() {
        return Store.load(entity, pk);
    }

    @Override
    public String toString() {
        return entity + ":" + pk;
    }
}
