// Stand-in for a field editor (host platform API): caption, enable per row, must-input, options.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private boolean mustInput;

    public String getFieldKey() { return key; }

    public void setEnable(String fieldKey, boolean enable, int... rows) {
        log("enable " + enable + (rows.length == 0 ? "" : " rows " + Arrays.toString(rows)));
    }

    public void setCaption(LocaleString caption) { log("caption " + caption.getLocaleValue()); }

    public void setMustInput(boolean must) {
        mustInput = must;
        log("must " + must);
    }

    /** Stand-in: whether a plugin made the field mandatory (the save check honours it). */
    public boolean isMustInput() { return mustInput; }

    /** Option list of a combo editor; null clears it. */
    public void setComboItems(List<ComboItem> list) {
        List<String> shown = new ArrayList<>();
        for (ComboItem i : list == null ? new ArrayList<ComboItem>() : list) {
            shown.add(i.getValue() + (i.getCaption() == null ? "" : "=" + i.getCaption().getLocaleValue()) + (i.isDisable() ? "(disabled)" : ""));
        }
        log("items " + shown);
    }
}
