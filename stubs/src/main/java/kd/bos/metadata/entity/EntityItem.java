// Stand-in for the platform's entity design item (host platform API): an entity, entry or field element.
package kd.bos.metadata.entity;

import kd.bos.metadata.AbstractElement;

public class EntityItem<T> extends AbstractElement {

    private String parentId;

    /** Key of the entity or entry the item belongs to (null for the entity itself). */
    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
