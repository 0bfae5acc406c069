// Stand-in for the platform's query entity type (host platform API): a query over a main entity.
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {

    private String entityName;

    /** Number of the main entity queried. */
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
