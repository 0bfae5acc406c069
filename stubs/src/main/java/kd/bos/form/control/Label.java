// Stand-in for a label (host platform API): text shown on the form.
package kd.bos.form.control;

public class Label extends Control {
    public void setText(String text) { log("text " + text); }
}
