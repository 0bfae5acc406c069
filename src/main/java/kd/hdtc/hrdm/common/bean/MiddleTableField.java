/*
 * A text-like field of a generated middle table with its DB column, as listed by the generation
 * log form for column-length changes.
 */
package kd.hdtc.hrdm.common.bean;

public class MiddleTableField {

    private final String fieldName;
    private final String fieldNumber;
    private final String fieldType;
    private final String columnName;
    private int dbFieldLength;

    /** Field with its caption, key, design field type and DB column. */
    public MiddleTableField(String fieldName, String fieldNumber, String fieldType, String columnName) {
        this.fieldName = fieldName;
        this.fieldNumber = fieldNumber;
        this.fieldType = fieldType;
        this.columnName = columnName;
    }

    /** Caption. */
    public String getFieldName() {
        return fieldName;
    }

    /** Field key. */
    public String getFieldNumber() {
        return fieldNumber;
    }

    /** Simple class name of the design field. */
    public String getFieldType() {
        return fieldType;
    }

    /** DB column name. */
    public String getColumnName() {
        return columnName;
    }

    /** Records the column's current length in the database. */
    public void setDbFieldLength(int dbFieldLength) {
        this.dbFieldLength = dbFieldLength;
    }
}
