/*
 * Builds a three-tab summary of field-comparison results for one task. When the form's data is
 * created it reads taskPk and entityNumber from the show parameters and counts matching
 * hrdm_cpresultdata rows three times: all rows, cpresult "0" and cpresult "1". It writes those
 * counts into the tab captions. The same two fields also filter the list embedded in the current
 * tab, and each later tab switch reloads that list through the listener registered on "tabap".
 * afterCreateNewData must set the fields before buildBaseFilter or openCpResultDataInTab use them.
 */
package kd.hdtc.hrdm.formplugin.web.datacomparison;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 字段比对结果面板：统计各页签的比对结果数量，并在页签中打开比对结果列表
 */
public class FieldCpPanelEditPlugin extends HRDataBaseEdit implements TabSelectListener {

    /**
     * 任务主键
     */
    private String taskPk;

    /**
     * 对象实体编码
     */
    private String entityNumber;

    /**
     * 创建数据时获取任务参数
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A missing parameter leaves the field null; later methods treat null and empty alike and
        // then skip the matching filter or custom param.
        taskPk = (String)getView().getFormShowParameter().getCustomParams().get("taskPk");
        entityNumber = (String)getView().getFormShowParameter().getCustomParams().get("entityNumber");

        // 将参数存入页面缓存
        if (taskPk != null && !taskPk.isEmpty()) {
            // Only non-empty values are cached, so a missing parameter leaves no cache entry
            // rather than an empty one.
            this.getView().getPageCache().put("taskPk", taskPk);
        }
        if (entityNumber != null && !entityNumber.isEmpty()) {
            this.getView().getPageCache().put("entityNumber", entityNumber);
        }

        // 页签统计，传给页签
        fillTabCounts();

        // 在当前页签中加载比对结果列表
        Tab tab = this.getControl("tabap");
        // Loads the list into the tab shown first; tabs chosen later are filled by tabSelected.
        if (tab != null) {
            String currKey = tab.getCurrentTab();
            if (currKey != null) {
                openCpResultDataInTab(currKey);
            }
        }
    }

    /**
     * 注册页签切换事件
     *
     * @param event EventObject事件
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        Tab tab = this.getControl("tabap");
        if (tab != null) {
            tab.addTabSelectListener(this);
        }
    }

    /**
     * 页签切换时在目标页签中打开列表
     *
     * @param tabSelectEvent 页签切换事件参数
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Each switch opens a fresh list form in the target tab, so the list shows the data as it
        // is at the moment of switching.
        String targetTabKey = tabSelectEvent.getTabKey();
        openCpResultDataInTab(targetTabKey);
    }

    /**
     * 统计hrdm_cpresultdata表记录数量
     * 根据不同的cpresult来传参进筛选
     */
    private void fillTabCounts() {
        // 总条数、差异、一致数量
        int allCount;
        int differenceCount;
        int sameCount;
        QFilter baseFilter;

        int count;

        // 总数量
        baseFilter = buildBaseFilter();
        // The count is the size of the returned id collection, so every matching row is fetched.
        // Without a taskPk the filter is null and an empty array is passed, so the total then
        // covers every row of the table.
        DynamicObjectCollection allRows = QueryServiceHelper.query("hrdm_cpresultdata", "id",
            baseFilter != null ? new QFilter[] {baseFilter} : new QFilter[0]);
        count = allRows.size();
        allCount = count;

        // 差异数量（cpresult=0）
        baseFilter = buildBaseFilter();
        baseFilter = appendCpResult(baseFilter, "0");
        DynamicObjectCollection differenceRows = QueryServiceHelper.query("hrdm_cpresultdata", "id",
            baseFilter != null ? new QFilter[] {baseFilter} : new QFilter[0]);
        count = differenceRows.size();
        differenceCount = count;

        // 一致数量（cpresult=1）
        baseFilter = buildBaseFilter();
        baseFilter = appendCpResult(baseFilter, "1");
        DynamicObjectCollection sameRows = QueryServiceHelper.query("hrdm_cpresultdata", "id",
            baseFilter != null ? new QFilter[] {baseFilter} : new QFilter[0]);
        count = sameRows.size();
        sameCount = count;

        // 更新tab文本
        String lang = RequestContext.get().getLang().toString();
        this.updateTabPageText("tabpage_difference",
            ResManager.loadKDString("差异：", "FieldCpPanelEditPlugin_0", "hdtc-hrdm-formplugin")
                + differenceCount,
            lang);
        this.updateTabPageText("tabpage_same",
            ResManager.loadKDString("一致：", "FieldCpPanelEditPlugin_1", "hdtc-hrdm-formplugin") + sameCount,
            lang);
        this.updateTabPageText("tabpage_allcount",
            ResManager.loadKDString("总数：", "FieldCpPanelEditPlugin_2", "hdtc-hrdm-formplugin") + allCount,
            lang);
    }

    /**
     * 在指定页签中以InContainer方式打开 hrdm_innerlistnotabtpl
     *
     * @param tabKey 页签key
     */
    private void openCpResultDataInTab(String tabKey) {
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("hrdm_innerlistnotabtpl");
        lsp.setBillFormId("hrdm_cpresultdata");
        // InContainer with the tab key as target key renders the list inside that tab page rather
        // than in a new window.
        lsp.getOpenStyle().setShowType(ShowType.InContainer);
        lsp.getOpenStyle().setTargetKey(tabKey);

        // 传递自定义参数，确保列表筛选条件与面板一致
        if (taskPk != null && !taskPk.isEmpty()) {
            lsp.setCustomParam("taskPk", taskPk);
        }
        if (entityNumber != null && !entityNumber.isEmpty()) {
            lsp.setCustomParam("entityNumber", entityNumber);
        }

        // 分录比对结果筛选值
        String entryCpResult = null;

        // tabpage_difference / tabpage_same 传递不同的比对结果参数
        if ("tabpage_difference".equals(tabKey)) {
            this.getView().getPageCache().put("listCpResult", "0");
            lsp.setCustomParam("listCpResult", "0");
            entryCpResult = "B";
        } else if ("tabpage_same".equals(tabKey)) {
            this.getView().getPageCache().put("listCpResult", "1");
            lsp.setCustomParam("listCpResult", "1");
            entryCpResult = "A";
        } else {
            // 总数tab，清空缓存中的cpresult
            this.getView().getPageCache().put("listCpResult", "");
        }

        if (entryCpResult != null) {
            lsp.setCustomParam("cpResultFilter", entryCpResult);
        }

        this.getView().showForm(lsp);
    }

    /**
     * 构造基础过滤条件，之后根据条件添加筛选参数
     *
     * @return 构造基础过滤条件
     */
    private QFilter buildBaseFilter() {
        // Returns null without a task, and callers then filter by nothing or by cpresult alone. A
        // non-numeric taskPk makes Long.parseLong throw NumberFormatException.
        if (taskPk == null || taskPk.isEmpty()) {
            return null;
        }
        // 基础筛选：datacomparison.id = taskPk
        QFilter base = new QFilter("datacomparison.id", "=", Long.parseLong(taskPk));
        // 若存在entityNumber，则追加 entityobjscope.number = entityNumber
        if (entityNumber != null && !entityNumber.isEmpty()) {
            base = base.and("entityobjscope.number", "=", entityNumber);
        }
        return base;
    }

    /**
     * 基于基础过滤添加 cpresult 条件（0/1）
     *
     * @param baseFilter 基础filter
     * @param cpResult   cpresult值（0/1）
     * @return 包含基础过滤条件的Filter参数
     */
    private QFilter appendCpResult(QFilter baseFilter, String cpResult) {
        QFilter f = new QFilter("cpresult", "=", cpResult);
        // With no base filter, the result is the cpresult condition on its own.
        return baseFilter != null ? baseFilter.and(f) : f;
    }

    /**
     * Replaces the control's "text" metadata with a one-entry map from language to caption; a null
     * caption becomes an empty string.
     */
    private void updateTabPageText(String tabPageKey, String text, String lang) {
        Map<String, Object> textByLang = new HashMap<>(1);
        textByLang.put(lang, text == null ? "" : text);

        Map<String, Object> metadata = new HashMap<>(1);
        metadata.put("text", textByLang);

        getView().updateControlMetadata(tabPageKey, metadata);
    }
}
