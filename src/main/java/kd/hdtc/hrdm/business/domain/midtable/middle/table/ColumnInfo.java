/*
 * A character column of a physical table with its declared length.
 */
package kd.hdtc.hrdm.business.domain.midtable.middle.table;

public class ColumnInfo {

    private final String name;
    private final int length;

    /** Column with its name and length. */
    public ColumnInfo(String name, int length) {
        this.name = name;
        this.length = length;
    }

    /** Column name, as the metadata names it. */
    public String getName() {
        return name;
    }

    /** Declared length. */
    public int getLength() {
        return length;
    }
}
