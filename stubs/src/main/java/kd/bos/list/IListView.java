// Stand-in for a list view (host platform API).
package kd.bos.list;

import kd.bos.form.IFormView;

public interface IListView extends IFormView {
    Object getFocusRowPkId();

    ITreeListView getTreeListView();

    void refresh();

    void clearSelection();
}
