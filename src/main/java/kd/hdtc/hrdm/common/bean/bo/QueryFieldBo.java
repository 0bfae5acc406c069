/*
 * A field or entry of a parsed query entity, as the import template's field tree shows it.
 */
package kd.hdtc.hrdm.common.bean.bo;

public class QueryFieldBo {

    private String fieldName;
    private String fieldNumber;
    private String numberAlias;
    private boolean mustInput;
    private boolean field;
    private boolean complexType;

    /** Display name. */
    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    /** Field or entry key (not the path). */
    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    /** Unique column alias of the field in the middle table. */
    public String getNumberAlias() {
        return numberAlias;
    }

    public void setNumberAlias(String numberAlias) {
        this.numberAlias = numberAlias;
    }

    /** Whether the field is mandatory. */
    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    /** True for a field, false for an entry (table-head row). */
    public boolean isField() {
        return field;
    }

    public void setField(boolean field) {
        this.field = field;
    }

    /** Whether the field references base data. */
    public boolean isComplexType() {
        return complexType;
    }

    public void setComplexType(boolean complexType) {
        this.complexType = complexType;
    }
}
