// Stand-in for the bill list control (host platform API): the list grid of a list view.
package kd.bos.list;

import kd.bos.form.control.Control;

public class BillList extends Control {
    private IListView list() { return (IListView) view; }

    public String getEntityId() { return ((ListShowParameter) view.getFormShowParameter()).getBillFormId(); }

    public Object getFocusRowPkId() { return list().getFocusRowPkId(); }

    public void refresh() { list().refresh(); }

    public void clearSelection() { list().clearSelection(); }
}
