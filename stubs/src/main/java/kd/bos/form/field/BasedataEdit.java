// Stand-in for a base-data editor (host platform API): picker (F7) events.
package kd.bos.form.field;

import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) { on("beforeF7").add(listener); }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) { on("afterF7").add(listener); }
}
