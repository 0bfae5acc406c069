/*
 * Sorts the asynchronous task log list newest first by start time, setting the order before the
 * base class builds its filter.
 */
package kd.hdtc.hrdm.formplugin.web.asynchtask;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * hdtp 异步任务日志-list插件
 */
public final class InitAsyncLogListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent event) {
        event.setOrderBy("starttime desc");
        super.setFilter(event);
    }

}
