// Stand-in for the list plugin base (host platform API): list hooks and selection helpers.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.list.ListView;

/**
 * List hooks do nothing; selected rows and focus row come from the view, cast to ListView.
 */
public abstract class AbstractListPlugin extends AbstractFormPlugin {
    public void setFilter(SetFilterEvent e) { }

    public void billListHyperLinkClick(HyperLinkClickArgs args) { }

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) { }

    public void filterContainerInit(FilterContainerInitArgs args) { }

    public void packageData(PackageDataEvent e) { }

    public ListSelectedRowCollection getSelectedRows() { return ((ListView) getView()).getSelectedRows(); }

    public Object getFocusRowPkId() { return ((ListView) getView()).getFocusRowPkId(); }
}
