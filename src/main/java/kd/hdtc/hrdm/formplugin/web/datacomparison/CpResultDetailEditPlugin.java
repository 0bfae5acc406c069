/*
 * Shows a comparison task's header details and embeds a field-comparison panel in each of up to
 * eight tab pages, one per business entity. After new data is created, it loads the task from the
 * pkid custom parameter and fills the labels. It then reads the ordered entity-object ids from the
 * task's configinfo JSON and resolves them to names and numbers. Whether several tabs are filled
 * depends on whether the task's entity scope appears as a mainEntity in the datacp.special.entity
 * config. The tab-to-entity maps are also saved in the page cache, so a later tab selection with
 * empty maps can rebuild them before the panel receives taskPk, entityName and entityNumber.
 */
package kd.hdtc.hrdm.formplugin.web.datacomparison;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdm.business.factory.BaseConfigServiceHelper;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 比对任务详情编辑插件
 * 用于展示比对任务的详细信息，以及各页签中对应实体的字段比对面板
 *
 * 业务规则：
 * 1. 宽表：按业务实体依次填充多个页签
 * 2. 非宽表：只使用第一个页签展示第一个业务实体
 *
 * 页签与实体映射规则：根据任务 configinfo 中 selbiztblentryentity（业务集合）有序获取
 * 每个实体信息：名称和编码（name/number）
 */
public class CpResultDetailEditPlugin extends HRDataBaseEdit implements TabSelectListener {

    /**
     * datacp.special.entity 系统参数中业务集合对象键
     */
    private static final String CONFIG_MAIN_ENTITIES = "mainEntities";
    /**
     * Field inside each mainEntities item whose value is compared with the task's main entity key.
     */
    private static final String CONFIG_MAIN_ENTITY = "mainEntity";

    /**
     * 页面缓存中保存 tabPageKey -> {name, number} 映射的 key
     */
    private static final String CACHE_TAB_ENTITY_INFO = "cacheTabEntityInfo";
    /**
     * Field names used inside each cached per-tab JSON entry.
     */
    private static final String INFO_NAME = "name";
    private static final String INFO_NUMBER = "number";

    /**
     * The fixed tab pages, in display order. A wide table with more than eight entities shows only
     * the first eight, and the rest get no tab.
     */
    private static final String[] TAB_PAGE_KEYS = {
            "tabpageap", "tabpageap1", "tabpageap2", "tabpageap3",
            "tabpageap4", "tabpageap5", "tabpageap6", "tabpageap7"
    };

    /**
     * tabPageKey -> 实体名称 映射
     */
    private final Map<String, String> tabEntityNameMap = new HashMap<>();

    /**
     * tabPageKey -> 实体编码 映射（用于关联字段比对结果查询）
     */
    private final Map<String, String> tabEntityNumberMap = new HashMap<>();

    /**
     * The tab maps must be filled before the panel is opened below; otherwise the first panel
     * would get no entityName or entityNumber.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        DynamicObject dataObj = loadTaskObj();
        if (dataObj != null) {
            fillTaskLabels(dataObj);
            fillTabNames(dataObj);
        }

        // 立即打开当前激活页签的字段比较面板
        Tab sheetTab = (Tab) this.getControl("sheettabap");
        // The panel is opened even when no task was loaded. In that case it gets no taskPk and no
        // entity parameters.
        if (sheetTab != null) {
            String currentTab = sheetTab.getCurrentTab();
            if (currentTab != null) {
                openFieldCpPanelInTab(currentTab);
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab sheetTab = (Tab) this.getControl("sheettabap");
        if (sheetTab != null) {
            sheetTab.addTabSelectListener(this);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        openFieldCpPanelInTab(tabSelectEvent.getTabKey());
    }

    /**
     * 加载比对任务数据对象（CustomParams.pkid 为 hrdm_datacomparison 的主键）
     */
    private DynamicObject loadTaskObj() {
        // Returns null when pkid is absent, which skips both label and tab filling in
        // afterCreateNewData.
        FormShowParameter formParam = this.getView().getFormShowParameter();
        Object pkid = formParam.getCustomParam("pkid");
        if (pkid == null) {
            return null;
        }
        return BusinessDataServiceHelper.loadSingle(pkid, "hrdm_datacomparison");
    }

    /**
     * 填充顶部任务信息标签
     */
    private void fillTaskLabels(DynamicObject dataObj) {
        setLabelText("labeltaskname", dataObj.getString("name"));
        setLabelText("labeltasknum", dataObj.getString("number"));

        // Only the day is shown. For example, a create time of 14:30 on some date is displayed
        // just as yyyy-MM-dd.
        Date createTime = dataObj.getDate("createtime");
        if (createTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            setLabelText("labelcreatetime", sdf.format(createTime));
        }

        String configToStr = HrdmDynamicObjectUtils.getBigText(dataObj, "configinfo");
        // A missing or empty configinfo leaves the type and mode labels untouched rather than
        // blanked.
        JSONObject configInfoJsonObject = configToStr == null || configToStr.isEmpty() ? null : JSONObject.parseObject(configToStr);
        if (configInfoJsonObject != null) {
            setLabelText("labelcptype", getCpTypeText(configInfoJsonObject.getString("cptype")));
            setLabelText("labelcpmode", getCpModeText(configInfoJsonObject.getString("cpmode")));
        }
    }

    /**
     * 按业务规则填充页签名称并设置页签可见性
     */
    private void fillTabNames(DynamicObject dataObj) {
        // 先隐藏除第一个外的所有页签
        for (int i = 1; i < TAB_PAGE_KEYS.length; i++) {
            this.getView().setVisible(false, TAB_PAGE_KEYS[i]);
        }

        List<String[]> entityInfos = getBizEntityInfos(dataObj);
        // With no entities, the maps stay empty and nothing is cached. Later panel opens then pass
        // only taskPk.
        if (entityInfos.isEmpty()) {
            return;
        }

        // Tab text is set only for the current request language.
        String lang = RequestContext.get().getLang().toString();
        boolean isWideTable = isWideTableDataObj(dataObj);

        if (isWideTable) {
            // The loop stops at whichever is smaller, the number of tabs or the number of
            // entities. For example, 3 entities reveal tabpageap to tabpageap2, and 10 entities
            // reveal all eight tabs.
            for (int i = 0; i < TAB_PAGE_KEYS.length && i < entityInfos.size(); i++) {
                String[] info = entityInfos.get(i);
                updateTabPageText(TAB_PAGE_KEYS[i], info[0], lang);
                tabEntityNameMap.put(TAB_PAGE_KEYS[i], info[0]);
                tabEntityNumberMap.put(TAB_PAGE_KEYS[i], info[1]);
                this.getView().setVisible(true, TAB_PAGE_KEYS[i]);
            }
            cacheTabEntityInfo();
        } else {
            // In the non-wide case only the first configured entity is used. No visibility change
            // is needed because the first tab was never hidden.
            String[] firstInfo = entityInfos.get(0);
            updateTabPageText(TAB_PAGE_KEYS[0], firstInfo[0], lang);
            tabEntityNameMap.put(TAB_PAGE_KEYS[0], firstInfo[0]);
            tabEntityNumberMap.put(TAB_PAGE_KEYS[0], firstInfo[1]);
            cacheTabEntityInfo();
        }
    }

    /**
     * 将页签与实体信息映射序列化后写入页面缓存
     */
    private void cacheTabEntityInfo() {
        // Cache format: {"tabpageap":{"name":"…","number":"…"}, …}, keyed by the same tab keys the
        // maps use.
        JSONObject cacheObj = new JSONObject();
        for (Map.Entry<String, String> entry : tabEntityNumberMap.entrySet()) {
            JSONObject info = new JSONObject();
            info.put(INFO_NAME, tabEntityNameMap.get(entry.getKey()));
            info.put(INFO_NUMBER, entry.getValue());
            cacheObj.put(entry.getKey(), info);
        }
        this.getView().getPageCache().put(CACHE_TAB_ENTITY_INFO, cacheObj.toJSONString());
    }

    /**
     * 从页面缓存恢复页签与实体信息映射
     */
    private void loadTabEntityInfoFromCache() {
        // Maps already filled in memory win; the cache is read only when they are empty.
        if (!tabEntityNumberMap.isEmpty()) {
            return;
        }
        String cacheStr = this.getView().getPageCache().get(CACHE_TAB_ENTITY_INFO);
        if (cacheStr == null || cacheStr.isEmpty()) {
            return;
        }
        JSONObject cacheObj = JSONObject.parseObject(cacheStr);
        if (cacheObj == null) {
            return;
        }
        for (String key : cacheObj.keySet()) {
            JSONObject info = cacheObj.getJSONObject(key);
            if (info != null) {
                tabEntityNameMap.put(key, info.getString(INFO_NAME));
                tabEntityNumberMap.put(key, info.getString(INFO_NUMBER));
            }
        }
    }

    /**
     * 判断是否为宽表模式
     * 通过单据数据对象中的 entityobjscope 字段确定主实体，
     * 与系统参数 datacp.special.entity 中 mainEntities 集合中的 mainEntity 匹配。
     * 匹配成功即判定为宽表。
     */
    private boolean isWideTableDataObj(DynamicObject dataObj) {
        DynamicObject entityScope = dataObj.getDynamicObject("entityobjscope");
        if (entityScope == null) {
            return false;
        }
        // The entity scope's primary key value, converted to a string, is what gets matched
        // against the mainEntity strings in the config.
        String mainEntityNumber = String.valueOf(entityScope.getPkValue());
        return isWideTableEntity(mainEntityNumber);
    }

    /**
     * 检查实体编码是否为宽表（通过系统参数 datacp.special.entity 判断）
     */
    private boolean isWideTableEntity(String entityNumber) {
        if (entityNumber == null || entityNumber.isEmpty()) {
            return false;
        }
        // The config is read again on every call. A missing config, unparsable JSON or an empty
        // mainEntities array all mean "not wide".
        String configStr = BaseConfigServiceHelper.get("datacp.special.entity");
        if (configStr == null || configStr.isEmpty()) {
            return false;
        }
        // Expected shape: {"mainEntities":[{"mainEntity":"…"}, …]}. The first item whose
        // mainEntity equals the key returns true.
        JSONObject configObj = JSONObject.parseObject(configStr);
        JSONArray mainEntities = configObj == null ? null : configObj.getJSONArray(CONFIG_MAIN_ENTITIES);
        if (mainEntities == null || mainEntities.isEmpty()) {
            return false;
        }
        for (int i = 0; i < mainEntities.size(); i++) {
            JSONObject item = mainEntities.getJSONObject(i);
            if (item != null && entityNumber.equals(item.getString(CONFIG_MAIN_ENTITY))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新页签显示文字（按当前语言设置多语言文本）
     */
    private void updateTabPageText(String tabPageKey, String text, String lang) {
        Map<String, Object> textMap = new HashMap<>(1);
        // Only one language entry is sent, and a null name becomes an empty string.
        textMap.put(lang, text == null ? "" : text);
        Map<String, Object> tabPageMeta = new HashMap<>(1);
        tabPageMeta.put("text", textMap);
        this.getView().updateControlMetadata(tabPageKey, tabPageMeta);
    }

    /**
     * 获取业务实体名称与实体编码列表
     * 数据来源：configinfo 配置中 selbiztblentryentity（业务集合）
     * 业务集合中为实体对象 id，批量查询 bos_entityobject 获取名称和编码
     *
     * @return 每个元素为 [name, entityNumber]
     */
    private List<String[]> getBizEntityInfos(DynamicObject dataObj) {
        List<String[]> result = new ArrayList<>();

        String configToStr = HrdmDynamicObjectUtils.getBigText(dataObj, "configinfo");
        if (configToStr == null || configToStr.isEmpty()) {
            return result;
        }

        JSONObject configInfo = JSONObject.parseObject(configToStr);
        JSONArray bizArr = configInfo == null ? null : configInfo.getJSONArray(
                "selbiztblentryentity");
        if (bizArr == null || bizArr.isEmpty()) {
            return result;
        }

        // Null ids are skipped. The remaining ids keep their configured order, which is the order
        // of the tabs.
        List<Object> entityObjIds = new ArrayList<>(bizArr.size());
        for (int i = 0; i < bizArr.size(); i++) {
            Object objId = bizArr.get(i);
            if (objId != null) {
                entityObjIds.add(objId);
            }
        }
        if (entityObjIds.isEmpty()) {
            return result;
        }

        // A single batch query resolves all ids at once, rather than one query per id.
        DynamicObject[] entityObjs = BusinessDataServiceHelper.load(
                "bos_entityobject",
                "id,name,number",
                new QFilter[]{new QFilter("id", "in", entityObjIds)});

        // The map is keyed by the id's string form, so that an id parsed from JSON and the id
        // loaded from the entity match even when their Java types differ. For example, JSON 100
        // and a loaded 100L both become "100".
        Map<String, String[]> idInfoMap = new HashMap<>(entityObjs.length);
        for (DynamicObject entityObj : entityObjs) {
            Object id = entityObj.get("id");
            if (id != null) {
                idInfoMap.put(id.toString(), new String[]{
                        entityObj.getString("name"),
                        entityObj.getString("number")
                });
            }
        }

        // Ids with no loaded record get ["", ""], so the result always has one entry per
        // configured id and keeps the same order. A duplicated id yields a duplicated entry.
        for (Object objId : entityObjIds) {
            String[] info = idInfoMap.get(objId.toString());
            result.add(info == null ? new String[]{"", ""} : info);
        }
        return result;
    }

    private void setLabelText(String key, String text) {
        Label label = (Label) this.getControl(key);
        if (label != null) {
            label.setText(text == null ? "" : text);
        }
    }

    /**
     * 获取比对类型显示文本
     */
    private String getCpTypeText(String value) {
        // Only "1" maps to localized text. Any other value is shown as-is, and null becomes empty.
        if ("1".equals(value)) {
            return ResManager.loadKDString("基于迁移任务比对", "CpResultDetailEditPlugin_0", "hdtc-hrdm-formplugin");
        }
        return value == null ? "" : value;
    }

    /**
     * 获取比对方式显示文本（支持多选，用；拼接）
     */
    private String getCpModeText(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        // Both "|" and "," act as separators, and blank parts are skipped. For example, "0| 2"
        // splits into "0" and " 2" and becomes the localized full-comparison text, then "；", then
        // "2".
        String[] modes = value.replace("|", ",").split(",");
        StringBuilder sb = new StringBuilder();
        for (String mode : modes) {
            String trimmed = mode.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("；");
            }
            if ("0".equals(trimmed)) {
                sb.append(ResManager.loadKDString("全量比对", "CpResultDetailEditPlugin_1", "hdtc-hrdm-formplugin"));
            } else {
                sb.append(trimmed);
            }
        }
        return sb.toString();
    }

    /**
     * 打开字段比较面板（在指定页签中）
     * - 使用 InContainer 模式，将面板嵌入到指定 Tab 中
     * - taskPk 参数传递数据比对任务的主键
     */
    private void openFieldCpPanelInTab(String tabKey) {
        // The maps are restored first, so a tab switch handled with empty maps still passes the
        // entity name and number.
        loadTabEntityInfoFromCache();

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrdm_fieldcppanel");
        // InContainer with the tab key as target embeds the panel inside that tab page instead of
        // opening a new window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(tabKey);
        // 传递 taskPk 参数，让面板知道对应的比对任务
        Object pkid = this.getView().getFormShowParameter().getCustomParam("pkid");
        if (pkid != null) {
            showParameter.getCustomParams().put("taskPk", pkid.toString());
        }
        // 传递实体名称
        String entityName = tabEntityNameMap.get(tabKey);
        if (entityName != null) {
            showParameter.getCustomParams().put("entityName", entityName);
        }
        // 传递实体编码（用于关联字段比对结果的过滤）
        String entityNumber = tabEntityNumberMap.get(tabKey);
        if (entityNumber != null) {
            showParameter.getCustomParams().put("entityNumber", entityNumber);
        }

        this.getView().showForm(showParameter);
    }
}
