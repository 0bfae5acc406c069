// Stand-in for the platform's designed basedata field (host platform API): a reference to another entity.
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.Field;

public class BasedataField extends Field<Object> {

    private String baseEntityId;

    /** The referenced entity (its number; for employee fields the query entity's metadata id). */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }
}
