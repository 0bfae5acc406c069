// Stand-in for a tab container (host platform API): pages, the current tab, selection events.
package kd.bos.form.container;

import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectListener;
import standin.FormView;

public class Tab extends Container {
    private String currentTab;

    /** The selected page; the first page until one is selected. */
    public String getCurrentTab() {
        List<Control> items = currentTab == null ? getItems() : null;
        return currentTab != null || items.isEmpty() ? currentTab : items.get(0).getKey();
    }

    public void setCurrentTab(String currentTab) { this.currentTab = currentTab; }

    public void addTabSelectListener(TabSelectListener listener) { on("tabSelect").add(listener); }

    /** Declared pages of this tab and the pages opened into it. */
    public List<Control> getItems() { return ((FormView) view).tabItems(key); }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
        log("active " + tabKey);
    }
}
