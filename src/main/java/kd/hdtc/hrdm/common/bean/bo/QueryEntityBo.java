/*
 * An entity (main entity or entry) of a parsed query entity, shown as a node of the field picker.
 */
package kd.hdtc.hrdm.common.bean.bo;

public class QueryEntityBo {

    private String entityNumber;
    private String entityName;

    /** Node id of the entity: the entity number or the entry path. */
    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /** Display name. */
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
