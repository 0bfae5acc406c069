// Stand-in for a text editor (host platform API).
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
