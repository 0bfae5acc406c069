/*
 * Copies the entry rows of one hrdm_cpresultdata record into this form's entryentity for display.
 * It runs after both new-data creation and data binding. Because each run clears the entry before
 * writing, running twice does not duplicate rows. The record key comes from resolveParentPk, which
 * tries the show parameter's pkId, then a pkId custom parameter, then the parent list's focused
 * row.
 */
package kd.hdtc.hrdm.formplugin.web.datacomparison;

import java.util.EventObject;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 比对结果展示插件
 * 从 hrdm_cpresultdata 读取分录数据，填充到当前表单的分录中展示
 */
public class DisplayTableEditPlugin extends HRDataBaseEdit {

    private static final Log LOGGER = LogFactory.getLog(DisplayTableEditPlugin.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        LOGGER.info("[DisplayTableEditPlugin] afterCreateNewData triggered");
        loadRealEntryData();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        LOGGER.info("[DisplayTableEditPlugin] afterBindData triggered");
        loadRealEntryData();
    }

    /**
     * 从原比对卡片实体（hrdm_cpresultdata）读取实际的 entryentity 数据，
     * 写入到当前表单的分录（entryentity）中。
     */
    private void loadRealEntryData(){
        Object parentPk = resolveParentPk();
        LOGGER.info("[DisplayTableEditPlugin] resolveParentPk={}", parentPk);
        // Without a resolvable key, or when the record does not exist, the form keeps whatever
        // entry rows it already has.
        if (parentPk == null) {
            return;
        }

        // 读取原实体数据
        DynamicObject sourceData = BusinessDataServiceHelper.loadSingle(parentPk,
                "hrdm_cpresultdata");
        LOGGER.info("[DisplayTableEditPlugin] sourceData={}", sourceData);
        if (sourceData == null) {
            return;
        }

        // 读取原实体的 entryentity
        DynamicObjectCollection sourceEntries = sourceData.getDynamicObjectCollection("entryentity");
        LOGGER.info("[DisplayTableEditPlugin] sourceEntries size={}", sourceEntries == null ? "null" : sourceEntries.size());
        // The entry is cleared only when the source has rows, so an empty source leaves any
        // existing rows in place.
        if (sourceEntries == null || sourceEntries.isEmpty()) {
            return;
        }

        // 清空现有的分录数据
        this.getModel().deleteEntryData("entryentity");

        // 写入真实数据行
        for (DynamicObject sourceRow : sourceEntries) {
            // Each source row gets a new row, and its returned index targets the setValue calls.
            // Values are copied as strings, and comparisonresult is taken from the source's
            // fieldcpresult.
            int newRow = this.getModel().createNewEntryRow("entryentity");
            // 写入对应字段
            this.getModel().setValue("fieldname", sourceRow.getString("fieldname"), newRow);
            this.getModel().setValue("fieldnumber", sourceRow.getString("fieldnumber"), newRow);
            this.getModel().setValue("midtblfieldvalue", sourceRow.getString("midtblfieldvalue"), newRow);
            this.getModel().setValue("bizfieldname", sourceRow.getString("bizfieldvalue"), newRow);
            this.getModel().setValue("comparisonresult", sourceRow.getString("fieldcpresult"), newRow);
        }

        // 刷新视图
        this.getView().updateView("entryentity");
    }


    /**
     * 解析父实体主键 ID
     * <p>
     * 解析策略（按优先级尝试）：
     * 1. BaseShowParameter.getPkId()
     * 2. FormShowParameter.getCustomParam("pkId")
     * 3. 父视图为 IListView 时，取其焦点行主键
     */
    private Object resolveParentPk() {
        // 1. 从自身的 ShowParameter 读取
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        if (showParameter != null) {
            Map<String, Object> params = showParameter.getCustomParams();
            LOGGER.info("[DisplayTableEditPlugin] showParameter class={}, customParams={}",
                    showParameter.getClass().getSimpleName(), params);
        }
        // An empty string or "0" key counts as no key at all. For example, a form opened without a
        // record whose pkId is 0 falls through to the next source.
        if (showParameter instanceof BaseShowParameter) {
            Object pk = ((BaseShowParameter) showParameter).getPkId();
            LOGGER.info("[DisplayTableEditPlugin] pkId from BaseShowParameter={}", pk);
            if (pk != null && !"".equals(pk.toString()) && !"0".equals(pk.toString())) {
                return pk;
            }
        }

        // 2. 从自定义参数读取
        if (showParameter != null) {
            // Reads the custom parameter named pkId; the name is case-sensitive. The same empty or
            // "0" check applies.
            Object pk = showParameter.getCustomParam("pkId");
            LOGGER.info("[DisplayTableEditPlugin] pkId from customParam={}", pk);
            if (pk != null && !"".equals(pk.toString()) && !"0".equals(pk.toString())) {
                return pk;
            }
        }

        // 3. 从父列表视图的焦点行读取
        IFormView parentView = this.getView().getParentView();
        LOGGER.info("[DisplayTableEditPlugin] parentView={}", parentView == null ? null : parentView.getClass().getSimpleName());
        // Only a parent that is a list view is used, and then its focused row's key is taken.
        if (parentView instanceof IListView) {
            Object pk = ((IListView) parentView).getFocusRowPkId();
            LOGGER.info("[DisplayTableEditPlugin] focusRowPkId={}", pk);
            if (pk != null && !"0".equals(pk.toString()) && !"".equals(pk.toString())) {
                return pk;
            }
        }

        // Null here makes loadRealEntryData return without touching the entry.
        return null;
    }
}
