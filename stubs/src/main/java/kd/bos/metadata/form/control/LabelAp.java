// Stand-in for the platform's designed label (host platform API): a text control.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<Object> {

    public void setTextAlign(String textAlign) {
        put("textAlign", textAlign);
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        put("autoTextWrap", autoTextWrap);
    }

    public void setLineHeight(String lineHeight) {
        put("lineHeight", lineHeight);
    }
}
