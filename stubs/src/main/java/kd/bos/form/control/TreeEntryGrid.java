// Stand-in for a tree entry grid (host platform API): rows linked by pid, cells packaged per listener.
package kd.bos.form.control;

import kd.bos.entity.datamodel.events.PackageDataListener;

public class TreeEntryGrid extends EntryGrid {
    public void setCollapse(boolean collapse) { log(collapse ? "collapsed" : "expanded"); }

    public void addPackageDataListener(PackageDataListener listener) { on("package").add(listener); }
}
