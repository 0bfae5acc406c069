// Stand-in for the platform's basedata property (host platform API): a reference to another entity's row.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Meta;
import standin.Ref;
import standin.Store;

public class BasedataProp extends FieldProp implements IBasedataField {

    /** Metadata "entity" (user, creater, modifier: bos_user). */
    @Override
    public String getBaseEntityId() {
        return spec.getString("entity") != null ? spec.getString("entity") : "bos_user";
    }

    /** Stand-in: the {@code _id} of an empty reference (0 for long keys, null for string keys). */
    public Object emptyPk() {
        return Store.key(getBaseEntityId(), 0L) instanceof Long ? (Object) 0L : null;
    }

    /** A row stays a row; a pk becomes a reference read when the field is read; 0 or "" is empty. */
    @Override
    public Object convert(Object v, DynamicObject owner) {
        if (v == null || v instanceof DynamicObject || v instanceof Ref) {
            return v;
        }
        if ("".equals(v) || v instanceof Number && ((Number) v).longValue() == 0L) {
            return null;
        }
        String entity = Meta.entityOf(getBaseEntityId());
        return new Ref(entity, Store.key(entity, v));
    }
}
