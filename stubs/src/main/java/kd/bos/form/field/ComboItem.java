// Stand-in for one option of a combo editor (host platform API).
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

public class ComboItem {
    private LocaleString caption;
    private String value;
    private boolean disable;

    public ComboItem() { }

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public String getValue() { return value; }

    public void setValue(String value) { this.value = value; }

    public LocaleString getCaption() { return caption; }

    public void setCaption(LocaleString caption) { this.caption = caption; }

    public boolean isDisable() { return disable; }

    public void setDisable(boolean disable) { this.disable = disable; }
}
