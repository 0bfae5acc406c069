/*
 * The field tree of an import template (treeentryentity rows linked by id/pid) as nodes with
 * parent and children.
 */
package kd.hdtc.hrdm.business.domain.midtable.middle.bo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ImportTreeEntryBo {

    private final DynamicObject dynamicObject;
    private final ImportTreeEntryBo parent;
    private final List<ImportTreeEntryBo> childList = new ArrayList<>();

    /** The root (row with pid 0) of the rows; an empty row when there is none. */
    public ImportTreeEntryBo(DynamicObjectCollection treeRows) {
        this(treeRows.stream().filter(row -> row.getLong("pid") == 0).findFirst()
                .orElseGet(() -> new DynamicObject(treeRows.getDynamicObjectType())), null, treeRows);
    }

    private ImportTreeEntryBo(DynamicObject row, ImportTreeEntryBo parent, DynamicObjectCollection treeRows) {
        this.dynamicObject = row;
        this.parent = parent;
        long id = row.getLong("id");
        treeRows.stream().filter(child -> id != 0 && child.getLong("pid") == id)
                .forEach(child -> childList.add(new ImportTreeEntryBo(child, this, treeRows)));
    }

    /** The row of this node. */
    public DynamicObject getDynamicObject() {
        return dynamicObject;
    }

    /** The parent node; null for the root. */
    public ImportTreeEntryBo getParent() {
        return parent;
    }

    /** Child nodes in entry order. */
    public List<ImportTreeEntryBo> getChildList() {
        return childList;
    }
}
