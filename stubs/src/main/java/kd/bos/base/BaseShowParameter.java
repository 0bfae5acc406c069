// Stand-in for the parameters of a base-data form (host platform API): the record's pk.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

public class BaseShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() { return pkId; }

    public void setPkId(Object pkId) { this.pkId = pkId; }

    public void setListentimerElapsed(boolean listen) { }
}
