// Stand-in for a list column (host platform API).
package kd.bos.list;

public class ListColumn {
    private final String listFieldKey;

    public ListColumn(String listFieldKey) { this.listFieldKey = listFieldKey; }

    public String getListFieldKey() { return listFieldKey; }
}
