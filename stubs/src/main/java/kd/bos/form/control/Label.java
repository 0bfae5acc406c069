// Stand-in for a label (host platform API): text shown on the form.
package kd.bos.form.control;

public class Label extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        log("text " + text);
    }

    public String getText() { return text; }
}
