// Stand-in for the parameters a list is shown with (host platform API).
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private ListFilterParameter filterParameter = new ListFilterParameter();
    private boolean multiSelect;
    private boolean lookUp;
    private Object[] selectedRows;

    public String getBillFormId() { return billFormId; }

    public void setBillFormId(String billFormId) { this.billFormId = billFormId; }

    public ListFilterParameter getListFilterParameter() { return filterParameter; }

    public void setListFilterParameter(ListFilterParameter p) { filterParameter = p == null ? new ListFilterParameter() : p; }

    public boolean isMultiSelect() { return multiSelect; }

    public void setMultiSelect(boolean multiSelect) { this.multiSelect = multiSelect; }

    public boolean isLookUp() { return lookUp; }

    public void setLookUp(boolean lookUp) { this.lookUp = lookUp; }

    public void setShowApproved(boolean showApproved) { }

    public void setShowUsed(boolean showUsed) { }

    public void setShowFilter(boolean showFilter) { }

    /** Rows preselected when the list opens (primary keys). */
    public void setSelectedRows(Object[] rows) { selectedRows = rows; }

    public Object[] getSelectedRows() { return selectedRows; }
}
