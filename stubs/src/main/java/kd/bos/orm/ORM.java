// Stand-in for the platform's ORM entry point (host platform API): new primary keys.
package kd.bos.orm;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.id.ID;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(DynamicObjectType type) {
        return ID.genLongId();
    }
}
