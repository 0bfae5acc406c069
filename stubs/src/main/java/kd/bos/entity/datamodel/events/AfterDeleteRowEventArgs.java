// Stand-in for the event after entry rows are deleted (host platform API).
package kd.bos.entity.datamodel.events;

public class AfterDeleteRowEventArgs {
    private final String entryKey;
    private final int[] rowIndexs;

    public AfterDeleteRowEventArgs(String entryKey, int[] rowIndexs) {
        this.entryKey = entryKey;
        this.rowIndexs = rowIndexs;
    }

    public String getEntryKey() { return entryKey; }

    public int[] getRowIndexs() { return rowIndexs; }
}
