// Stand-in for a button (host platform API).
package kd.bos.form.control;

public class Button extends Control {
}
