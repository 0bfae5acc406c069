// Stand-in for a multi-choice combo editor (host platform API).
package kd.bos.form.field;

public class MulComboEdit extends FieldEdit {
}
