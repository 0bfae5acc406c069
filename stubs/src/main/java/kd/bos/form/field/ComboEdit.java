// Stand-in for a combo editor (host platform API).
package kd.bos.form.field;

public class ComboEdit extends FieldEdit {
}
