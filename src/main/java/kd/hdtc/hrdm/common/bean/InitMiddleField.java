/*
 * Description of a middle-table field offered by the batch modify dialog: design field type,
 * caption, text length and combo items. Kept in the page cache as JSON.
 */
package kd.hdtc.hrdm.common.bean;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.entity.commonfield.ComboItem;

public class InitMiddleField {

    private String fieldType = "";
    private LocaleString fieldName;
    private int length;
    private List<ComboItem> itemList = new ArrayList<>();

    /** Simple class name of the design field, "" when not supported. */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /** Caption of the field. */
    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    /** Maximum text length; 0 for non-text fields. */
    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /** Items of a combo field; empty otherwise. */
    public List<ComboItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<ComboItem> itemList) {
        this.itemList = itemList;
    }
}
