// Stand-in for a rich text editor (host platform API): HTML shown on the form.
package kd.bos.form.control;

public class RichTextEditor extends Control {
    public void setText(String text) { log("html " + text); }
}
