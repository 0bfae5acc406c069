// Stand-in for the event before a form opens (host platform API): source is the show parameter.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {
    public PreOpenFormEventArgs(FormShowParameter parameter) { super(parameter); }

    public FormShowParameter getFormShowParameter() { return (FormShowParameter) getSource(); }
}
