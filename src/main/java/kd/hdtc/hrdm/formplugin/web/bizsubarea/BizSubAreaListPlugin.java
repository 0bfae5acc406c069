/*
 * Sorts the business sub-area list by number ascending, setting the order before the base class
 * builds its filter.
 */
package kd.hdtc.hrdm.formplugin.web.bizsubarea;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class BizSubAreaListPlugin extends HRDataBaseList {
    @Override
    public void setFilter(SetFilterEvent e) {
        e.setOrderBy("number asc");
        super.setFilter(e);
    }
}
