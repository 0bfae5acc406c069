// Stand-in for the parameters a list is shown with (host platform API).
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter filterParameter = new ListFilterParameter();
    private Object[] selectedRows;

    public String getBillFormId() { return billFormId; }

    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }

    public ListFilterParameter getListFilterParameter() { return filterParameter; }

    public void setListFilterParameter(ListFilterParameter p) { filterParameter = p == null ? new ListFilterParameter() : p; }

    /** Options the stand-in's list does not show: a picker list returns whatever rows are selected. */
    public void setMultiSelect(boolean multiSelect) { }

    public void setLookUp(boolean lookUp) { }

    public void setShowApproved(boolean showApproved) { }

    public void setShowUsed(boolean showUsed) { }

    public void setShowFilter(boolean showFilter) { }

    /** Rows preselected when the list opens (primary keys). */
    public void setSelectedRows(Object[] rows) { selectedRows = rows; }

    public Object[] getSelectedRows() { return selectedRows; }
}
