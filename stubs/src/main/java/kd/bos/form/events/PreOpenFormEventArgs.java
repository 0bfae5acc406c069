// Stand-in for the event before a form opens (host platform API): source is the show parameter.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;

public class PreOpenFormEventArgs extends EventObject {
    private boolean cancel;
    private String cancelMessage;

    public PreOpenFormEventArgs(FormShowParameter parameter) { super(parameter); }

    public FormShowParameter getFormShowParameter() { return (FormShowParameter) getSource(); }

    public void setCancel(boolean cancel) { this.cancel = cancel; }

    public boolean isCancel() { return cancel; }

    public void setCancelMessage(String cancelMessage) { this.cancelMessage = cancelMessage; }

    public String getCancelMessage() { return cancelMessage; }
}
