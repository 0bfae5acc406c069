/*
 * Orders the basic configuration list with enabled records first, then by number descending. For
 * rows flagged useenc, the value column is replaced with six asterisks, so the list does not
 * display their stored value.
 */
package kd.hdtc.hrdm.formplugin.web.basicconfig;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

final public class BaseConfigListPlugin extends HRDataBaseList {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        e.setOrderBy("enable desc,number desc");
    }

    public void packageData(PackageDataEvent e) {
        DynamicObject rowData = e.getRowData();
        if (rowData.getBoolean("useenc")) {
            rowData.set("value", "******");
        }
    }
}
