// Stand-in for the tree list plugin base (host platform API): left tree hooks.
package kd.bos.list.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

public abstract class StandardTreeListPlugin extends AbstractListPlugin {
    public void initializeTree(EventObject e) { }

    public void refreshNode(RefreshNodeEvent e) { }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) { }

    public ITreeModel getTreeModel() { return ((ITreeListView) getView()).getTreeModel(); }
}
