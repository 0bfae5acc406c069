/*
 * Narrows a list of comparison result rows to one comparison task, and optionally to one entity
 * and one result value. The values are read first from the parent view's page cache. If no task
 * key is found there, all three are re-read from this form's custom parameters. Without a task
 * key, no filter is added.
 */
package kd.hdtc.hrdm.formplugin.web.datacomparison;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

/**
 * 比对结果数据列表插件
 * 根据传入的 taskPk、entityNumber 和 listCpResult 参数过滤显示结果数据
 * <p>
 * 参数优先从父页面缓存读取，缺少 taskPk 时从自定义参数读取
 */
public class CpResultDataListPlugin extends AbstractListPlugin {

    private static final Log LOGGER = LogFactory.getLog(CpResultDataListPlugin.class);

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        String taskPk = null;
        String entityNumber = null;
        String cpResult = null;

        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            taskPk = parentView.getPageCache().get("taskPk");
            entityNumber = parentView.getPageCache().get("entityNumber");
            cpResult = parentView.getPageCache().get("listCpResult");
        }

        // The fallback replaces all three values together, so a cached entityNumber or cpResult is
        // dropped whenever taskPk came up empty. The two sources are never mixed.
        if (taskPk == null || taskPk.isEmpty()) {
            FormShowParameter formParam = this.getView().getFormShowParameter();
            Map<String, Object> customParams = formParam.getCustomParams();
            taskPk = (String) customParams.get("taskPk");
            entityNumber = (String) customParams.get("entityNumber");
            cpResult = (String) customParams.get("listCpResult");
        }

        LOGGER.info("[CpResultDataListPlugin] setFilter taskPk={}, entityNumber={}, cpResult={}",
                taskPk, entityNumber, cpResult);

        if (taskPk == null || taskPk.isEmpty()) {
            return;
        }

        // taskPk must be a decimal long string. For example, "123" gives datacomparison.id = 123,
        // and a non-numeric value makes Long.parseLong throw NumberFormatException.
        QFilter qFilter = new QFilter("datacomparison.id", "=", Long.parseLong(taskPk));
        if (entityNumber != null && !entityNumber.isEmpty()) {
            qFilter = qFilter.and(new QFilter("entityobjscope.number", "=", entityNumber));
        }
        if (cpResult != null && !cpResult.isEmpty()) {
            qFilter = qFilter.and(new QFilter("cpresult", "=", cpResult));
        }

        // The filter is appended to the event's existing list, so it is combined with the filters
        // already set by super.setFilter.
        List<QFilter> qFilters = event.getQFilters();
        qFilters.add(qFilter);
    }
}
