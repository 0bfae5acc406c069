// Stand-in for a rich text editor (host platform API): HTML shown on the form.
package kd.bos.form.control;

public class RichTextEditor extends Control {
    private String text;

    public void setText(String text) {
        this.text = text;
        log("html " + text);
    }

    public String getText() { return text; }
}
