// Stand-in for one cell packaged for the client (host platform API): edits of the row show in the cell.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class PackageDataEvent extends EventObject {
    private final DynamicObject rowData;
    private final int rowIndex;

    public PackageDataEvent(Object source, DynamicObject rowData, int rowIndex) {
        super(source);
        this.rowData = rowData;
        this.rowIndex = rowIndex;
    }

    public DynamicObject getRowData() { return rowData; }

    public int getRowIndex() { return rowIndex; }
}
