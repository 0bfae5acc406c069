/*
 * Drives the edit form of an intermediate-table import template. The user picks a business field
 * group, a sub area and a related entity, then chooses fields in a modal picker. The plugin turns
 * the picked field paths into a two-level tree entry: one root entity row with a bill-head row and
 * entry rows under it. The picker parser's field map is cached as JSON in the page cache when the
 * picker opens and read back in the close callback, which rebuilds the tree while keeping the
 * settings of rows that are still selected. Checkbox columns cascade down to children and up to
 * parents, and the unique-check and group-field combos are rebuilt from the tree after binding and
 * after each rebuild. Other paths open default-value pickers per row, derive the table code from
 * the entity number, download the generated import template, and start the asynchronous job
 * recorded by a successful save.
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.AttachmentCountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.CheckboxGroupProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.TextAreaProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.ext.hr.metadata.field.EmployeeField;
import kd.bos.ext.hr.metadata.prop.MulQueryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.RadioGroupField;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.ISVServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.MuliLangUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.asynctask.IAsyncTaskDomanService;
import kd.hdtc.hrdm.business.domain.bizsubarea.IBizSubAreaDomainService;
import kd.hdtc.hrdm.business.domain.importtemp.IImportTempDomainService;
import kd.hdtc.hrdm.business.domain.importtemp.helper.QueryEntityParser;
import kd.hdtc.hrdm.business.domain.midtable.middle.bo.ImportTreeEntryBo;
import kd.hdtc.hrdm.common.bean.bo.QueryEntityBo;
import kd.hdtc.hrdm.common.bean.bo.QueryFieldBo;
import kd.hdtc.hrdm.common.constants.HRDMConstants;
import kd.hdtc.hrdm.common.util.ConvertUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.constants.history.HisModelDataStatusEnum;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hr.hies.api.HRImExptTemplateServiceHelper;
import kd.hr.hies.api.dto.HiesResult;

/**
 * 中间表模板编辑页面
 */
public final class ImportTempEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, CellClickListener {
    /**
     * log
     */
    private static final Log log = LogFactory.getLog(ImportTempEditPlugin.class);
    /**
     * 查询字段名称列表 pageCache
     */
    private static final String PAGE_CACHE_QUERY_FIELD_BO_MAP = "queryFieldBoMap";
    /**
     * 需要过滤的字段类型
     */
    private static final Set<Class<?>> EXCLUDE_TYPE_SET = Sets.newHashSet(CreateDateProp.class, ModifyDateProp.class, ModifierProp.class,
            CreaterProp.class);
    /**
     * ext
     */
    private static final String EXT = "ext";
    /**
     * 常量
     */
    private final String RES_BILLHEAD_NAME = ResManager.loadKDString("单据头", "importTempEditPlugin_0", "hdtc-hrdm-formplugin");
    /**
     * Loaded once per plugin instance and shown when the generation log is requested while the
     * template id is still 0.
     */
    private final String RES_SAVE_TEMP_FIRST = ResManager.loadKDString("请先保存模板", "importTempEditPlugin_4", "hdtc-hrdm-formplugin");
    /**
     * Cap used only on the branch where the ISV id equals the fixed value checked in
     * changeTableName. The other branch cuts the base name to 22 characters and appends the
     * three-letter suffix, which also gives at most 25 characters.
     */
    private final Integer TABLE_NAME_MAX_LENGTH = 25;
    /**
     * 业务小类领域服务
     */
    private final IBizSubAreaDomainService bizSubAreaDomainService = ServiceFactory.getService(IBizSubAreaDomainService.class);
    /**
     * 异步任务领域服务
     */
    private final IAsyncTaskDomanService asyncTaskDomanService = ServiceFactory.getService(IAsyncTaskDomanService.class);
    /**
     * 基础通用-领域服务
     */
    private final IBaseCommonDomainService iBaseCommonDomainService =
            kd.hdtc.hrdbs.business.common.ServiceFactory.getService(IBaseCommonDomainService.class);
    /**
     * 中间表模板-领域服务
     */
    private final IImportTempDomainService importTempDomainService = ServiceFactory.getService(IImportTempDomainService.class);

    /**
     * Registers the tree grid's package-data listener before the base initialization runs. Every
     * later packaging of a defaultvalue cell then goes through the enable rule in
     * initEntryDefaultValue.
     */
    @Override
    public void initialize() {
        this.initEntryDefaultValue();
        super.initialize();
    }

    /**
     * Rebuilds the importprop options so that only the clicked row's own choices are enabled. It
     * reacts only when the clicked column is importprop and the current row is marked isbasedata,
     * and it warns and stops when no related entity has been chosen yet.
     */
    @Override
    public void cellClick(CellClickEvent evt) {
        int index = this.getModel().getEntryCurrentRowIndex("treeentryentity");
        DynamicObject curRowDyc = this.getModel().getEntryRowEntity("treeentryentity", index);
        if (curRowDyc.getBoolean("isbasedata") && StringUtils.equals("importprop", evt.getFieldKey())) {
            DynamicObject curEntity = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
            if (curEntity == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择关联实体对象。", "importTempEditPlugin_5", "hdtc-hrdm-formplugin"));
                return;
            }
            // Finds the chosen entity's metadata element whose key equals the row's entitynumber.
            // A row that matches no element, such as a table head, returns without touching the
            // options.
            Optional<EntityItem<?>> entityItemOptional = MetadataUtils.getAllEntityItems(curEntity.getString("number")).stream()
                    .filter(item -> HRStringUtils.equals(item.getKey(), curRowDyc.getString("entitynumber")))
                    .findFirst();
            if (!entityItemOptional.isPresent()) {
                return;
            }
            this.initComBoValue(true, entityItemOptional.get());
        }

    }

    /**
     * Empty body required by CellClickListener; double clicks do nothing on this form.
     */
    @Override
    public void cellDoubleClick(CellClickEvent evt) {

    }

    /**
     * Keeps the header fields consistent and cascades checkbox columns through the tree entry. The
     * row index is taken from the first change-set entry before the switch, for every property, so
     * for header fields it is read but never used.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        IDataModel model = this.getModel();
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        int row = e.getChangeSet()[0].getRowIndex();
        switch (propertyName) {
            // Each header choice narrows the next one. A new group makes the sub area stale, and a
            // new sub area makes the related entity stale, so the lower value is cleared instead
            // of being left outside the new filter.
            case "group":
                this.getModel().setValue("bizsubarea", null);
                break;
            case "bizsubarea":
                this.getModel().setValue("entityobjscope", null);
                break;
            // A non-empty new entity opens the field picker at once, with nothing preselected, and
            // proposes a table code from the entity number. Clearing the entity returns early and
            // leaves the tree and the table code as they were.
            case "entityobjscope":
                Object newValue = e.getChangeSet()[0].getNewValue();
                if (ObjectUtils.isEmpty(newValue)) {
                    return;
                }
                String entityId = ((DynamicObject) newValue).getString("id");
                this.showQuerySelectFieldForm(Sets.newHashSet(), entityId);
                this.changeTableName(model);
                break;
            // A new table code clears importtempnumber, so a template number tied to the previous
            // code is not carried along.
            case "intermediatetable":
                this.getModel().setValue("importtempnumber", null);
                break;
            // The mandatory flag cascades through the tree. The group-field combo is built from
            // rows flagged ismustinput, so it is rebuilt right after the cascade.
            case "ismustinput":
                this.dealMustData(model, proxy, propertyName, row);
                this.changeGroupFieldItems(model);
                break;
            // The keep-original-value flag uses the same cascade but feeds no combo, so nothing
            // else is refreshed.
            case "iskeeporiginalvalue":
                this.dealMustData(model, proxy, propertyName, row);
                break;

            default:
                break;
        }

    }

    /**
     * 显示查询字段选择页面
     *
     * @param selectNodeIdSet
     * @param entityId
     */
    private void showQuerySelectFieldForm(Set<String> selectNodeIdSet, String entityId) {
        // Parses the entity into three things: its query entities, a map from dotted field path to
        // field data, and tree nodes per entity. Only the path map is cached, because
        // closedCallBack needs it to turn the returned node ids back into field data; the other
        // two travel to the picker as custom parameters.
        QueryEntityParser queryEntityParser = new QueryEntityParser(entityId);
        // 将所有的查询实体列表以及查询字段列表
        List<QueryEntityBo> queryEntityBoList = queryEntityParser.getQueryEntityBoList();
        // 将字段返回到前端 key值:字段在entityId中的全路径，value: QueryFieldBo
        Map<String, QueryFieldBo> queryFieldBoMap = queryEntityParser.getQueryFieldBoMap();
        // 获取树形节点列表
        Map<String, List<TreeNode>> treeNodeListMap = queryEntityParser.getEntityNumberAndFieldTreeNodeListMap();
        // 存入缓存（关闭回调时获取）
        this.getView().getPageCache().put(PAGE_CACHE_QUERY_FIELD_BO_MAP, JSONObject.toJSONString(queryFieldBoMap));
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrdm_queryfieldf7");
        showParameter.getCustomParams().put("entityid", entityId);
        showParameter.getCustomParams().put("queryfieldlist", JSONObject.toJSONString(treeNodeListMap));
        showParameter.getCustomParams().put("queryentitylist", JSONObject.toJSONString(queryEntityBoList));
        // Preselected node ids are the same dotted paths that convertTreeToPathMap produces,
        // joined with commas. The empty set passed when an entity is first chosen sends an empty
        // string, so nothing is preselected.
        showParameter.getCustomParams().put("nodeids", String.join(",", selectNodeIdSet));
        showParameter.getCustomParams().put("ismulti", String.valueOf(true));
        // The action id equals the picker form id, and closedCallBack matches on it to rebuild the
        // tree.
        showParameter.setCloseCallBack(new CloseCallBack(this, "hrdm_queryfieldf7"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOp = (FormOperate) args.getSource();
        String operateKey = formOp.getOperateKey();
        // Before a save the table code is lower-cased. A null value is treated as empty, so the
        // field is set to an empty string rather than null.
        if ("save".equals(operateKey)) {
            //校验保存之后的中间表编码是否大写，转成小写
            String tableName = Optional.ofNullable((String) this.getModel().getValue("intermediatetable")).orElse("");
            this.getModel().setValue("intermediatetable", tableName.toLowerCase());
        } else if ("showlog".equals(operateKey)) {
            args.setCancel(true);
            this.openMidTableGenLog();
        } else if (HRStringUtils.equals(operateKey, "adjustmidtblfield")) {
            DynamicObject curEntity = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
            if (curEntity == null) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择关联实体对象。", "importTempEditPlugin_5", "hdtc-hrdm-formplugin"));
                return;
            }
            // Converts the current import rows into dotted paths so the picker reopens with the
            // fields already in the tree checked. convertTreeToPathMap leaves out table-head rows
            // and rows that are not imported.
            DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("treeentryentity");
            LinkedHashMap<String, DynamicObject> currEntryEntityMap = this.convertTreeToPathMap(entryEntity);
            this.showQuerySelectFieldForm(currEntryEntityMap.keySet(), curEntity.getString("id"));
        } else if (HRStringUtils.equals(operateKey, "downloadtpl")) {
            String mediateTableNumber = this.getModel().getDataEntity().getString("intermediatetable");
            // A download needs the intermediate table to exist as metadata, which
            // MetadataDao.checkNumber confirms. An empty code or an unknown number stops with a
            // prompt to save first.
            if (HRStringUtils.isEmpty(mediateTableNumber) || !MetadataDao.checkNumber(mediateTableNumber)) {
                this.getView().showTipNotification(ResManager.loadKDString("中间表实体不存在，请先点击“保存”按钮，生成中间表后重试。", "importTempEditPlugin_1",
                        "hdtc-hrdm-formplugin"));
                return;
            }
            // Reads the stored importtempnumber of this template by its id. A missing record means
            // no import/export template is linked, and the user is pointed to the log dialog to
            // regenerate it.
            DynamicObject dyc = importTempDomainService.queryOne("importtempnumber",
                    this.getModel().getDataEntity().getLong("id"));
            if (dyc == null) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("未找到中间表对应的导入导出模板，请通过 “中间表编码” 右侧的 “查看日志” 图标打开日志弹窗，点击【重新生成中间表】" +
                                        "按钮重建模板。",
                                "importTempEditPlugin_2", "hdtc-hrdm-formplugin"));
                return;
            }
            String importTemplateNumber = dyc.getString("importtempnumber");
            // Looks up the import/export template configuration by that number and fetches only
            // its id. When several records share the number, the first one is used.
            DynamicObject[] dys = iBaseCommonDomainService.queryByFilter("hies_diaetplconf", "id",
                    new QFilter("number", "=", importTemplateNumber).toArray());
            if (ObjectUtils.isEmpty(dys)) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("未找到中间表对应的导入导出模板，请通过 “中间表编码” 右侧的 “查看日志” 图标打开日志弹窗，点击【重新生成中间表】" +
                                        "按钮重建模板。",
                                "importTempEditPlugin_2", "hdtc-hrdm-formplugin"));
                return;
            }
            // The template service returns the download location in its data. On failure its
            // message is shown unchanged and no download starts.
            HiesResult hiesResult = HRImExptTemplateServiceHelper.downloadTpl(dys[0].getLong("id"));
            if (!hiesResult.isSuccess()) {
                this.getView().showErrorNotification(hiesResult.getMsg());
                return;
            }
            this.getView().download(hiesResult.getData().toString());
            this.getView().showSuccessNotification(ResManager.loadKDString("下载成功。", "importTempEditPlugin_3", "hdtc-hrdm-formplugin"));
        }

    }

    @Override
    public void afterCreateNewData(final EventObject e) {
        // Presets group and sub area from the node selected in the parent list's tree when the
        // form was opened from a tree list. Any other parent yields an empty string, and nothing
        // is preset.
        final String currentNodeId = Optional.ofNullable(this.getView())
                .map(IFormView::getParentView)
                .filter(IListView.class::isInstance)
                .map(it -> (IListView) it)
                .map(IListView::getTreeListView)
                .map(ITreeListView::getTreeModel)
                .map(ITreeModel::getCurrentNodeId)
                .map(String::valueOf)
                .orElse("");
        // Splits on '#' plus any one following character. An id like "x#Ay#Bz" becomes ["x", "y",
        // "z"], so part 1 is used as the group id and part 2 as the sub area id. An id without
        // such markers yields one part and presets nothing.
        final String[] ids = currentNodeId.split("\\#.{1}");
        if (ids.length > 1) {
            this.getModel().setValue("group", new HRBaseServiceHelper("hbss_hrbusinessfield").queryOne(ids[1]));
        }
        if (ids.length > 2) {
            this.getModel().setValue("bizsubarea", new HRBaseServiceHelper("hrdm_bizsubarea").queryOne(ids[2]));
        }
        // A new template starts with an empty tree; rows appear only after the field picker
        // returns.
        this.getModel().deleteEntryData("treeentryentity");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Rebuilds both combos from the bound tree, which also trims the stored uniquestring and
        // groupfield values to fields that are still offered.
        this.changeUniqueAndGroupFieldItems(this.getModel());
        // The four header fields that define the table are disabled when the form opens in edit or
        // view status; in any other status they stay as the form defines them. Comparing enum
        // names gives the same result as comparing the statuses.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (HRStringUtils.equals(status.name(), OperationStatus.EDIT.name()) || HRStringUtils.equals(status.name(), OperationStatus.VIEW.name())) {
            this.setLockField();
        }
        TreeEntryGrid grid = this.getControl("treeentryentity");
        // 设置展开所有节点
        grid.setCollapse(false);
        // 初始化导入参数的下拉项
        this.initComBoValue(false, null);
    }

    /**
     * Rebuilds the importprop options. The "number" and "name" captions come from the field's own
     * value map. Each employee field in the tree adds one option, keyed by its query entity number
     * and captioned with the display name of the number property of that query's main entity. With
     * cellClick set, the extra options are disabled except the one belonging to the clicked
     * employee field, and all of them are disabled when the clicked field is not an employee
     * field. Nothing changes while no related entity is chosen.
     */
    private void initComBoValue(boolean cellClick, EntityItem<?> entityItem) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("treeentryentity");
        DynamicObject curEntity = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        if (curEntity == null) {
            return;
        }
        // Element keys can repeat; the merge keeps the later element, so collecting never fails on
        // duplicates.
        Map<String, ? extends EntityItem<?>> entityItemMap = MetadataUtils.getAllEntityItems(curEntity.getString("number")).stream()
                .collect(Collectors.toMap(AbstractElement::getKey, dyc -> dyc, (dyc1, dyc2) -> dyc2));
        Map<String, LocaleString> comboMap = new HashMap<>();
        // Only rows whose entitynumber names an employee field of the chosen entity contribute.
        // comboMap is keyed by query entity number, so two rows pointing at the same query entity
        // produce one option.
        entryEntity.stream().forEach(dyc -> {
            String entryFieldNumber = dyc.getString("entitynumber");
            if (entityItemMap.containsKey(entryFieldNumber) && entityItemMap.get(entryFieldNumber) instanceof EmployeeField) {
                String baseEntityId = ((EmployeeField) entityItemMap.get(entryFieldNumber)).getBaseEntityId();
                String queryEntityNumber = MetadataDao.getNumberById(baseEntityId);
                QueryEntityType queryEntityType = (QueryEntityType) MetadataUtils.getMainEntityType(queryEntityNumber);
                String mainEntityNumber = queryEntityType.getEntityName();
                LocaleString displayName = MetadataUtils.getMainEntityType(mainEntityNumber).getProperties().get("number").getDisplayName();
                comboMap.put(queryEntityNumber, displayName);
            }
        });
        // 构建新的 ComboItem 列表
        List<ComboItem> newItemList = new ArrayList<>();
        List<ValueMapItem> allValueMapItemPropList = ConvertUtils.getAllValueMapItemPropList("hrdm_importtemp", "importprop");
        Map<String, LocaleString> itemMap = allValueMapItemPropList.stream()
                .collect(Collectors.toMap(ValueMapItem::getValue, ValueMapItem::getName, (name1, name2) -> name2));
        // "number" and "name" are always the first two options. The extra options follow in
        // HashMap order, which is not fixed.
        newItemList.add(new ComboItem(itemMap.get("number"), "number"));
        newItemList.add(new ComboItem(itemMap.get("name"), "name"));
        comboMap.entrySet().forEach(entry -> {
            ComboItem comboItem = new ComboItem(entry.getValue(), entry.getKey());
            if (cellClick) {
                if (entityItem instanceof EmployeeField) {
                    String baseEntityId = ((EmployeeField) entityItem).getBaseEntityId();
                    String queryEntityNumber = MetadataDao.getNumberById(baseEntityId);
                    if (!HRStringUtils.equals(entry.getKey(), queryEntityNumber)) {
                        comboItem.setDisable(true);
                    }
                } else {
                    comboItem.setDisable(true);
                }
            }
            newItemList.add(comboItem);
        });
        // 更新 ComboEdit 控件的下拉选项
        ComboEdit comboEdit = (ComboEdit) this.getView().getControl("importprop");
        // Both the control's items and the model property's value map are replaced, so the control
        // and the ComboProp hold the same set of values. The property's list is cleared and
        // refilled in place.
        comboEdit.setComboItems(newItemList);
        ComboProp comboProp = (ComboProp) this.getModel().getProperty("importprop");
        List<ValueMapItem> comboItems = comboProp.getComboItems();
        comboItems.clear();
        newItemList.forEach(item -> {
            ValueMapItem valueMapItem = new ValueMapItem();
            valueMapItem.setValue(item.getValue());
            valueMapItem.setName(item.getCaption());
            comboItems.add(valueMapItem);
        });
    }

    /**
     * 锁住字段
     */
    private void setLockField() {
        // Each call passes false, which lockField hands straight to setEnable, so these four
        // header controls end up disabled.
        this.lockField(false, this.getControl("group"));
        this.lockField(false, this.getControl("bizsubarea"));
        this.lockField(false, this.getControl("entityobjscope"));
        this.lockField(false, this.getControl("intermediatetable"));
    }

    /**
     * 锁住字段
     *
     * @param enable
     */
    private void lockField(boolean enable, Control control) {
        // Only field editors are changed; any other control type is ignored.
        if (control instanceof FieldEdit) {
            FieldEdit edit = (FieldEdit) control;
            edit.setEnable("", enable, 0);
        }
    }

    /**
     * 判断是否是系统预置的
     *
     * @param dynamicObject
     * @return Boolean true: 系统预置的
     */
    private Boolean checkSysPresetStatus(DynamicObject dynamicObject) {
        // Reads the template's issyspreset flag. initEntryDefaultValue uses it to keep default
        // values read-only on preset templates.
        return dynamicObject.getBoolean("issyspreset");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Looks up the property name without risking null. An event without a property yields
        // null, and neither filter is applied.
        String sourceName = Optional.ofNullable(beforeF7SelectEvent).map(BeforeF7SelectEvent::getProperty).map(IMetadata::getName).orElse(null);
        if (HRStringUtils.equals(sourceName, "bizsubarea")) {
            // 业务小类要根据选中的业务领域进行过滤
            filterBizSubArea(beforeF7SelectEvent, this.getModel());
        }
        if (HRStringUtils.equals(sourceName, "entityobjscope")) {
            // 关联实体对象要根据业务小类的应用范围进行过滤
            filterAppScope(beforeF7SelectEvent);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Routes the bizsubarea and entityobjscope pickers through beforeF7Select. A click on the
        // defaultvalue field opens the default-value dialog, and cell clicks on the tree drive the
        // importprop options.
        BasedataEdit bizSubAreaEdit = (BasedataEdit) this.getView().getControl("bizsubarea");
        bizSubAreaEdit.addBeforeF7SelectListener(this);
        BasedataEdit entityObjScopeEdit = (BasedataEdit) this.getView().getControl("entityobjscope");
        entityObjScopeEdit.addBeforeF7SelectListener(this);
        this.addItemClickListeners("advcontoolbarap");
        this.addClickListeners("defaultvalue");
        EntryGrid entryGrid = (EntryGrid) this.getView().getControl("treeentryentity");
        entryGrid.addCellClickListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Of the clicks handled here, only the defaultvalue field is acted on; other keys are left
        // to the base class.
        String key = ((Control) evt.getSource()).getKey();
        if ("defaultvalue".equals(key)) {
            this.showDefaultValueSetPage();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // 弹框关闭回调
        Object returnDataObj = evt.getReturnData();
        // A dialog closed without returning data changes nothing.
        if (returnDataObj == null) {
            return;
        }
        // The base-data list returns the selected rows. Their primary keys are converted to the
        // row's importprop values and written, comma-joined, to the first selected tree row.
        if ("defaultvalueF7".equals(evt.getActionId())) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) returnDataObj;
            List<Object> pkValueList = Lists.newArrayListWithExpectedSize(returnData.size());
            returnData.forEach(rowData -> pkValueList.add(rowData.getPrimaryKeyValue()));
            int row = this.getSelectRow();
            this.getView().getModel().setValue("defaultvalue", this.getDefaultValueByPkId(pkValueList, row), row);
        } else if ("defaultvalue".equals(evt.getActionId())) {
            // The free-form default-value dialog returns the final value, which is set on
            // defaultvalue without a row index.
            this.getView().getModel().setValue("defaultvalue", returnDataObj);
        } else if ("hrdm_queryfieldf7".equals(evt.getActionId()) && !ObjectUtils.isEmpty(evt.getReturnData())) {
            String selectNodeIds = (String) evt.getReturnData();
            // 获取最新选择的ids
            List<String> selectNodeIdList = ConvertUtils.transferArrayToList(selectNodeIds.split(","));
            // 根据选中的字段生成树形分录
            this.initTreeEntryentity(selectNodeIdList);
            // 初始化导入参数的下拉项
            this.initComBoValue(false, null);
            // 刷新分录并展开所有节点
            this.setTreeEntryEntityStatus();
            // 设置业务字段
            this.changeUniqueAndGroupFieldItems(this.getModel());
        }
    }

    /**
     * Rebuilds the whole tree from the picker result. A row whose path is still selected keeps its
     * flags, alias, import parameter, default value and description. A newly selected path gets
     * defaults derived from the cached field data. Old rows are always deleted first, and all new
     * rows are written in one batch.
     */
    private void initTreeEntryentity(List<String> selectNodeIdList) {
        // Relies on showQuerySelectFieldForm having cached the field map for the same entity. The
        // map is parsed untyped, so each value is serialised again and read back as QueryFieldBo
        // where it is needed.
        String queryFieldBoMapStr = this.getPageCache().get(PAGE_CACHE_QUERY_FIELD_BO_MAP);
        // 字段路径 -> QueryFieldBo
        Map queryFieldBoMap = JSONObject.parseObject(queryFieldBoMapStr, Map.class);
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("treeentryentity");
        DynamicObject curEntity = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        // 当前的 字段路径 -> DynamicObject
        LinkedHashMap<String, DynamicObject> currEntryEntityMap = Maps.newLinkedHashMapWithExpectedSize(HRDMConstants.MAP_SIZE);
        // Existing rows are captured as path-to-row before they are deleted, so their settings can
        // be copied into the rebuilt rows.
        if (!ObjectUtils.isEmpty(entryEntity)) {
            // 构建符合当前透视实体的 导入字段分录json
            currEntryEntityMap = this.convertTreeToPathMap(entryEntity);
            // 清空当前分录
            this.getModel().deleteEntryData("treeentryentity");
        }
        // 获取ids
        LinkedList<Long> queue = this.getIdQueue(queryFieldBoMap);
        // 初始化valueSetter
        TableValueSetter tvs = this.getTableValueSetter();
        // 整理根节点数组
        long firstRowId = queue.poll();
        // Ids come from a queue filled up front, and every new row takes the next one, including
        // parent entry rows. The first two ids become the root entity row (pid 0) and the
        // bill-head row under it; both are flagged as table heads. Rows added with shorter arrays
        // leave their trailing columns unset.
        long secondRowId = queue.poll();
        // 插入 透视实体 行，默认选中
        tvs.addRow(new Object[]{firstRowId, 0, MuliLangUtils.getMuliLangVal(curEntity.getLocaleString("name")), curEntity.getString("number"), true});
        // 插入 单据头 行，默认选中
        tvs.addRow(new Object[]{secondRowId, firstRowId, this.RES_BILLHEAD_NAME, "billhead", true});
        // 移除未选中的
        currEntryEntityMap.keySet().removeIf(nodeId1 -> !selectNodeIdList.contains(nodeId1));
        // 先对剩余的字段进行赋值
        if (CollectionUtils.isNotEmpty(currEntryEntityMap)) {
            // Preserved rows are added first, in their previous tree order, copying their old
            // settings with isimport forced to true. Each handled path is then removed from the
            // selection, so the later loop sees only new paths.
            currEntryEntityMap.entrySet().forEach(entry -> {
                String nodeId1 = entry.getKey();
                DynamicObject existRow = entry.getValue();
                // A path like "entity.field" has two parts and goes under the bill-head row.
                // "entity.entry.field" has three parts and goes under a row for "entity.entry",
                // which addEntryRow finds or creates beneath the root. Paths with any other number
                // of parts add no row.
                QueryFieldBo queryFieldBo1 = JSONObject.parseObject(JSONObject.toJSONString(queryFieldBoMap.get(nodeId1)), QueryFieldBo.class);
                // 通过 "." 划分层级，子字段挂在对应层级的父id下
                String nodeIDArr[] = nodeId1.split("\\.");
                // 第一层为根字段
                if (nodeIDArr.length == 2) {
                    tvs.addRow(new Object[]{queue.poll(), secondRowId, queryFieldBo1.getFieldName(), queryFieldBo1.getFieldNumber(), existRow.getBoolean(
                            "istablehead"), existRow.getString("numberalias"), existRow.getBoolean(
                            "isfield"), existRow.getBoolean("ismustinput"), existRow.getBoolean(
                            "isbasedata"), existRow.getString("importprop"), existRow.getBoolean("isvalidateexist"), true,
                            existRow.getString("defaultvalue"), existRow.getString("entitydescription"),
                            existRow.getBoolean("iskeeporiginalvalue")});
                } else if (nodeIDArr.length == 3) {
                    // 第二层为子字段
                    // 找到子字段的父字段
                    String entryRowTag1 = nodeIDArr[0] + "." + nodeIDArr[1];
                    // The parent entry's field data is looked up under the first two path parts.
                    QueryFieldBo entryRowQueryFieldBo1 = JSONObject.parseObject(JSONObject.toJSONString(queryFieldBoMap.get(entryRowTag1)),
                            QueryFieldBo.class);
                    // 先判断有没存在，不存在的话，添加父字段上去
                    long entryRowId1 = this.addEntryRow(queue, firstRowId, tvs, entryRowQueryFieldBo1);
                    tvs.addRow(new Object[]{queue.poll(), entryRowId1, queryFieldBo1.getFieldName(), queryFieldBo1.getFieldNumber(), existRow.getBoolean(
                            "istablehead"), existRow.getString("numberalias"), existRow.getBoolean(
                            "isfield"), existRow.getBoolean("ismustinput"), existRow.getBoolean(
                            "isbasedata"), existRow.getString("importprop"), existRow.getBoolean("isvalidateexist"), true,
                            existRow.getString("defaultvalue"), existRow.getString("entitydescription"),
                            existRow.getBoolean("iskeeporiginalvalue")});
                }
                // 移除已经处理的key
                selectNodeIdList.remove(nodeId1);
            });
        }
        // New paths come next. Paths the picker returned that the cache does not know are not
        // guarded here.
        for (String nodeId : selectNodeIdList) {
            QueryFieldBo queryFieldBo = JSONObject.parseObject(JSONObject.toJSONString(queryFieldBoMap.get(nodeId)), QueryFieldBo.class);
            boolean isField = queryFieldBo.isField();
            // For new rows the table-head flag is the inverse of isField. Complex fields are
            // marked as base data, get "number" as their import parameter and are checked for
            // existence. The alias and mandatory flag come from the parser, and every row is
            // imported.
            boolean complexType = queryFieldBo.isComplexType();
            // 复杂类型默认导入参数为number
            String importProp = complexType ? "number" : "";
            String nodeIDArr[] = nodeId.split("\\.");
            // 第一层为根字段
            if (nodeIDArr.length == 2) {
                tvs.addRow(new Object[]{queue.poll(), secondRowId, queryFieldBo.getFieldName(), queryFieldBo.getFieldNumber(), !isField,
                        queryFieldBo.getNumberAlias(), isField, queryFieldBo.isMustInput(), complexType, importProp, complexType,
                        true});
            } else if (nodeIDArr.length == 3) {
                // 第二层为子字段
                // 找到子字段的父字段
                String entryRowTag = nodeIDArr[0] + "." + nodeIDArr[1];
                QueryFieldBo entryRowQueryFieldBo = JSONObject.parseObject(JSONObject.toJSONString(queryFieldBoMap.get(entryRowTag)), QueryFieldBo.class);
                // 先判断有没存在，不存在的话，添加父字段上去
                long entryRowId = this.addEntryRow(queue, firstRowId, tvs, entryRowQueryFieldBo);
                tvs.addRow(new Object[]{queue.poll(), entryRowId, queryFieldBo.getFieldName(), queryFieldBo.getFieldNumber(), !isField,
                        queryFieldBo.getNumberAlias(), isField, queryFieldBo.isMustInput(), complexType, importProp, complexType, true});
            }
        }
        // Until this batch write, tvs is the only record of the new tree, and addEntryRow searches
        // it for existing parent rows.
        this.batchCreateNewEntryRow(tvs);
    }

    /**
     * Requests twice as many ids as the cached map has entries; a map of 10 paths starts the queue
     * with 20 ids.
     */
    private LinkedList<Long> getIdQueue(Map queryFieldBoMap) {
        LinkedList<Long> queue = new LinkedList<>();
        Arrays.stream(ID.genLongIds(queryFieldBoMap.size() * 2)).forEach(id -> queue.add(id));
        return queue;
    }

    /**
     * 递归构建全路径到行对象的映射
     *
     * @param entryEntity
     * @return LinkedHashMap<String, DynamicObject> key: 字段路径 value:DynamicObject
     */
    public LinkedHashMap<String, DynamicObject> convertTreeToPathMap(DynamicObjectCollection entryEntity) {
        // Rows are indexed by id first, so buildPath can climb to any parent regardless of row
        // order; the result keeps the entry's row order. When two rows give the same path, the
        // later row wins. Table-head rows and rows not marked isimport are then dropped, leaving
        // only imported field rows.
        LinkedHashMap<String, DynamicObject> pathMap = Maps.newLinkedHashMapWithExpectedSize(entryEntity.size());
        // 获取有序map 保持添加时的顺序
        LinkedHashMap<Long, DynamicObject> entryMap = Maps.newLinkedHashMapWithExpectedSize(entryEntity.size());
        for (DynamicObject row : entryEntity) {
            entryMap.put(row.getLong("id"), row);
        }
        entryEntity.stream().forEach(row -> {
            pathMap.put(this.buildPath(row, entryMap), row);
        });
        // 去除表头行
        pathMap.entrySet().removeIf(entry -> entry.getValue().getBoolean("istablehead"));
        // 去除非导入字段
        pathMap.entrySet().removeIf(entry -> !entry.getValue().getBoolean("isimport"));

        return pathMap;
    }

    /**
     * Walks up through pid recursively. The root row (pid 0) gives its entitynumber, the bill-head
     * row adds nothing, and any other row appends "." plus its entitynumber. A field "name" under
     * the bill head of root "abc" gives "abc.name"; a field "qty" under entry "items" gives
     * "abc.items.qty", matching the picker's dotted ids.
     */
    private String buildPath(DynamicObject row, Map<Long, DynamicObject> entryMap) {
        if (row.getLong("pid") == 0) {
            return row.getString("entitynumber");
        }
        DynamicObject parent = entryMap.get(row.getLong("pid"));
        String entityNumber = row.getString("entitynumber");
        if (HRStringUtils.equals(entityNumber, "billhead")) {
            return this.buildPath(parent, entryMap);
        }
        return this.buildPath(parent, entryMap) + "." + row.getString("entitynumber");
    }

    /**
     * Searches the rows already added to tvs for one with the same entitynumber and entityname and
     * returns its id, so fields of one entry share a single parent row. Otherwise it takes the
     * next id and adds a table-head row directly under the root entity row.
     */
    private long addEntryRow(LinkedList<Long> queue, long firstRowId, TableValueSetter tvs,
                             QueryFieldBo entryRowQueryFieldBo) {
        for (int i = 0; i < tvs.getCount(); i++) {
            String fieldNumber = (String) tvs.get("entitynumber", i);
            String fieldName = (String) tvs.get("entityname", i);
            if (fieldNumber.equals(entryRowQueryFieldBo.getFieldNumber()) && fieldName.equals(entryRowQueryFieldBo.getFieldName())) {
                return (long) tvs.get("id", i);
            }
        }
        Long entryRowId = queue.poll();
        tvs.addRow(new Object[]{entryRowId, firstRowId, entryRowQueryFieldBo.getFieldName(), entryRowQueryFieldBo.getFieldNumber(), true});
        return entryRowId;
    }

    /**
     * The column order here fixes the position of every value in the arrays passed to addRow: id,
     * pid, entityname, entitynumber, istablehead, numberalias, isfield, ismustinput, isbasedata,
     * importprop, isvalidateexist, isimport, defaultvalue, entitydescription, iskeeporiginalvalue.
     * Reordering columns means changing every addRow array.
     */
    private TableValueSetter getTableValueSetter() {
        TableValueSetter vs = new TableValueSetter(new String[0]);
        vs.addField("id", new Object[0]);
        vs.addField("pid", new Object[0]);
        vs.addField("entityname", new Object[0]);
        vs.addField("entitynumber", new Object[0]);
        vs.addField("istablehead", new Object[0]);
        vs.addField("numberalias", new Object[0]);
        vs.addField("isfield", new Object[0]);
        vs.addField("ismustinput", new Object[0]);
        vs.addField("isbasedata", new Object[0]);
        vs.addField("importprop", new Object[0]);
        vs.addField("isvalidateexist", new Object[0]);
        vs.addField("isimport", new Object[0]);
        vs.addField("defaultvalue", new Object[0]);
        vs.addField("entitydescription", new Object[0]);
        vs.addField("iskeeporiginalvalue", new Object[0]);
        return vs;
    }

    /**
     * Creates the rows between beginInit and endInit on the concrete form model, which offers
     * batchCreateNewEntryRow. Callers refresh the grid themselves, as closedCallBack does through
     * setTreeEntryEntityStatus.
     */
    private void batchCreateNewEntryRow(TableValueSetter vs) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        model.beginInit();
        model.batchCreateNewEntryRow("treeentryentity", vs);
        model.endInit();
    }

    /**
     * 根据返回的pkid获取映射字段
     *
     * @param pkValueList
     * @param row
     * @return
     */
    private String getDefaultValueByPkId(List<Object> pkValueList, int row) {
        // Converts selected primary keys into the values of the row's importprop property on the
        // base entity, joined with commas. A row not backed by a base-data field yields an empty
        // string. Duplicate ids collapse to one value, and the output follows map order rather
        // than selection order.
        IBasedataField baseDataFieldProp = getBaseDataFieldProp(row);
        String refProp = (String) this.getView().getModel().getValue("importprop", row);
        if (baseDataFieldProp == null) {
            return "";
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(baseDataFieldProp.getBaseEntityId());
        QFilter idFilter = new QFilter("id", "in", pkValueList);
        DynamicObject[] dys = hrBaseServiceHelper.query(refProp, new QFilter[]{idFilter});
        Map<Object, DynamicObject> dynMap = Arrays.stream(dys).collect(Collectors.toMap(dy -> dy.get("id"), dd -> dd, (v1, v2) -> v2));
        List<String> valueList = dynMap.values().stream().map(dyn -> dyn.getString(refProp)).collect(Collectors.toList());
        return String.join(",", valueList);
    }

    /**
     * 业务小类要根据选中的业务领域进行过滤
     *
     * @param beforeF7SelectEvent
     */
    public static void filterBizSubArea(BeforeF7SelectEvent beforeF7SelectEvent, IDataModel model) {
        // Static and takes the model as a parameter. It restricts the sub area list to rows whose
        // group equals the chosen group, and leaves the list unfiltered when no group is set.
        final Object id = Optional.ofNullable(model)
                .map(IDataModel::getDataEntity)
                .map(it -> it.getDynamicObject("group"))
                .map(it -> it.get("id"))
                .orElse(null);
        if (!ObjectUtils.isEmpty(id)) {
            ((ListShowParameter) beforeF7SelectEvent.getFormShowParameter())
                    .getListFilterParameter()
                    .setFilter(new QFilter("group", "=", id));
        }
    }

    /**
     * Collects the application ids from the chosen sub area's appscope collection and passes them
     * as the bizappids custom parameter, serialised to JSON. The list itself is restricted to
     * model types in the supported set. With no sub area chosen, the id is null and is handed to
     * the service unchanged.
     */
    private void filterAppScope(BeforeF7SelectEvent beforeF7SelectEvent) {
        final Object id = Optional.ofNullable(this.getModel())
                .map(IDataModel::getDataEntity)
                .map(it -> it.getDynamicObject("bizsubarea"))
                .map(it -> it.get("id"))
                .orElse(null);
        Set<String> appScopeSet = new HashSet<>();
        DynamicObject[] appScope = this.bizSubAreaDomainService.getAppScopeById(id);
        if (!HRArrayUtils.isEmpty(appScope)) {
            Arrays.stream(appScope).map(dyc -> dyc.getDynamicObjectCollection("appscope"))
                    .forEach(dyc -> dyc.forEach(dy -> appScopeSet.add(dy.getString("fbasedataid_id"))));
        }
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        showParameter.setCustomParam("bizappids", SerializationUtils.toJsonString(appScopeSet));
        showParameter.getListFilterParameter().setFilter(new QFilter("modeltype", "in", HRDMConstants.SUPPORT_ENTITY_TYPE_SET));
    }

    /**
     * Pushes a checkbox value down the tree. Children are searched only in rows after the given
     * row. Rows flagged mustfield and rows already holding the value are skipped, and so are their
     * descendants. Each changed child is set in the model inside beginInit/endInit and mirrored to
     * the client by update. A child that is not a field, such as an entry row, passes the value on
     * to its own children.
     */
    private void checkChildren(IDataModel model, IClientViewProxy proxy, String propertyName, boolean propertyValue, int row) {
        long entryId = (long) model.getEntryRowEntity("treeentryentity", row).get("id");
        int count = model.getEntryRowCount("treeentryentity");
        for (int i = row + 1; i < count; i++) {
            if (entryId == (long) model.getEntryRowEntity("treeentryentity", i).get("pid")) {
                if (propertyValue != (boolean) model.getValue(propertyName, i) && !(boolean) model.getValue("mustfield", i)) {
                    // 选中上级 选中所有子级
                    model.beginInit();
                    model.setValue(propertyName, propertyValue, i);
                    model.endInit();
                    this.update(proxy, propertyName, propertyValue, i);
                    // 是否字段
                    if (!Boolean.TRUE.equals(model.getValue("isfield", i))) {
                        this.checkChildren(model, proxy, propertyName, propertyValue, i);
                    }
                }
            }
        }
    }

    /**
     * Pulls a change upward. It scans the rows above for the parent and, when the parent differs
     * from the new value, counts the parent's direct children and how many are checked. Checking
     * sets the parent only when all children are checked; unchecking clears it once any child is
     * unchecked. Example: with 3 children, 2 checked, checking the third gives 3 of 3, so the
     * parent is checked and the climb continues; unchecking one gives 2 of 3, so the parent is
     * cleared. A failed rule returns at once and ends the climb.
     */
    private void checkParent(IDataModel model, IClientViewProxy proxy, String propertyName, boolean propertyValue, int row) {
        long parentEntryId = (long) model.getEntryRowEntity("treeentryentity", row).get("pid");
        for (int i = row - 1; i >= 0; i--) {
            long entryId = (long) model.getEntryRowEntity("treeentryentity", i).get("id");
            if (parentEntryId == entryId && propertyValue != (boolean) model.getValue(propertyName, i)) {
                int totalCount = 0;
                int checkCount = 0;
                int count = model.getEntryRowCount("treeentryentity");
                for (int j = i + 1; j < count; j++) {
                    if (entryId == (long) model.getEntryRowEntity("treeentryentity", j).get("pid")) {
                        totalCount++;
                        if (Boolean.TRUE.equals(model.getValue(propertyName, j))) {
                            checkCount++;
                        }
                    }
                }
                //如果所有子级都选中了，则选中上级字段
                boolean addProp = totalCount > 0 && (propertyValue && checkCount == totalCount || !propertyValue && checkCount < totalCount);
                if (!addProp) {
                    return;
                }
                model.beginInit();
                model.setValue(propertyName, propertyValue, i);
                model.endInit();
                this.update(proxy, propertyName, propertyValue, i);
                // 自下而上循环
                this.checkParent(model, proxy, propertyName, propertyValue, i);
            }
        }
    }

    /**
     * Mirrors one model change to the client as a "u" action for the tree entry with a single
     * field state (row, value, field key). A null proxy skips the client update while the model
     * keeps the value.
     */
    private void update(IClientViewProxy proxy, String propertyName, boolean propertyValue, int row) {
        if (proxy == null) {
            return;
        }
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("k", "treeentryentity");
        Map<String, Object> state = new HashMap<>();
        state.put("r", row);
        state.put("v", propertyValue);
        state.put("k", propertyName);
        dataMap.put("fieldstates", Collections.singletonList(state));
        proxy.addAction("u", dataMap);
    }

    /**
     * The changed row's value moves in both directions. A non-field row first passes it down to
     * its children, then every row passes it up to its ancestors, so the children are already set
     * when checkParent counts them.
     */
    private void dealMustData(IDataModel model, IClientViewProxy proxy, String propertyName, int row) {
        boolean propertyValue = (boolean) model.getValue(propertyName, row);
        // 是否字段
        if (!Boolean.TRUE.equals(model.getValue("isfield", row))) {
            this.checkChildren(model, proxy, propertyName, propertyValue, row);
        }
        this.checkParent(model, proxy, propertyName, propertyValue, row);
    }

    /**
     * 刷新树形分录并展开所有节点
     */
    private void setTreeEntryEntityStatus() {
        // Redraws the tree from the model, then expands every node.
        this.getView().updateView("treeentryentity");
        TreeEntryGrid grid = this.getControl("treeentryentity");
        // 设置展开所有节点
        grid.setCollapse(false);
    }

    /**
     * 更新唯一性校验字段、相似分析分组字段的下拉值
     *
     * @param model
     */
    private void changeUniqueAndGroupFieldItems(IDataModel model) {
        // 唯一性校验字段
        this.changeUniqueStringItems(model);
        // 相似分析分组字段
        this.changeGroupFieldItems(model);
    }

    /**
     * Offers as unique-check options every imported row that is not a table head, using
     * numberalias as the value. A row is removed when a property of the chosen entity with that
     * name has a type rejected by ignoreUniqueValField; rows with no such property stay. The
     * stored comma list is then trimmed to offered values: "a,b,c" with a and c offered becomes
     * "a,c", and an empty value stays empty.
     */
    private void changeUniqueStringItems(IDataModel model) {
        DynamicObject entityObjScope = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        if (entityObjScope == null) {
            return;
        }
        List<ComboItem> comboItems = this.getComboItems(model, "isimport");
        DataEntityPropertyCollection properties = EntityMetadataCache.getDataEntityType(entityObjScope.getString("id")).getProperties();
        Map<String, IDataEntityProperty> propertyMap = properties.stream().collect(Collectors.toMap(pro -> pro.getName(),
                pro -> pro, (v1, v2) -> v2));
        comboItems.removeIf(item -> {
            String value = item.getValue();
            if (propertyMap.containsKey(value) && ignoreUniqueValField(propertyMap.get(value))) {
                return true;
            }
            return false;
        });
        ComboEdit groupFieldEdit = this.getControl("uniquestring");
        groupFieldEdit.setComboItems(comboItems);
        // 去除模板中的无效字段
        String uniqueFieldValue = Optional.ofNullable((String) model.getValue("uniquestring")).orElse("");
        Set<String> uniqueFieldSet = comboItems.stream().map(item -> item.getValue()).collect(Collectors.toSet());
        uniqueFieldValue = Arrays.stream(uniqueFieldValue.split(",")).filter(s -> uniqueFieldSet.contains(s)).collect(Collectors.joining(","));
        model.setValue("uniquestring", uniqueFieldValue);
    }

    /**
     * Decides which property types are not offered as unique-check fields. Big integer, integer
     * and date properties are accepted first, so they stay allowed even if they also match a later
     * type. Any other property is rejected only when it is one of the listed types.
     */
    public static boolean ignoreUniqueValField(IDataEntityProperty prop) {
        if (prop instanceof BigIntProp || prop instanceof IntegerProp || prop instanceof DateProp) {
            return false;
        }
        return prop instanceof LargeTextProp
                || prop instanceof MulBasedataProp
                || prop instanceof MulQueryProp
                || prop instanceof MulComboProp
                || prop instanceof BigDecimal
                || prop instanceof DecimalProp
                || prop instanceof TimeProp
                || prop instanceof DateTimeProp
                || prop instanceof ItemClassProp
                || prop instanceof ItemClassTypeProp
                || prop instanceof AdminDivisionProp
                || prop instanceof RefBillProp
                || prop instanceof BillStatusProp
                || prop instanceof CheckboxGroupProp
                || prop instanceof RadioGroupField
                || prop instanceof ModifierProp
                || prop instanceof PictureProp
                || prop instanceof IconProp
                || prop instanceof AttachmentCountProp
                || prop instanceof AttachmentProp
                || prop instanceof PrintCountProp;
    }

    /**
     * 更新相似分析分组字段的下拉值
     */
    private void changeGroupFieldItems(IDataModel model) {
        // Trims the stored value the same way as the unique field, but the options are rows
        // flagged ismustinput with no type exclusion. A stored field that is no longer mandatory
        // is dropped on the next rebuild.
        DynamicObject entityObjScope = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        if (entityObjScope == null) {
            return;
        }
        ComboEdit groupFieldEdit = this.getControl("groupfield");
        List<ComboItem> groupFieldItems = this.getComboItems(model, "ismustinput");
        groupFieldEdit.setComboItems(groupFieldItems);
        // 去除模板中的无效字段
        String groupFieldValue = Optional.ofNullable((String) model.getValue("groupfield")).orElse("");
        Set<String> groupFieldSet = groupFieldItems.stream().map(item -> item.getValue()).collect(Collectors.toSet());
        groupFieldValue = Arrays.stream(groupFieldValue.split(",")).filter(s -> groupFieldSet.contains(s)).collect(Collectors.joining(","));
        model.setValue("groupfield", groupFieldValue);
    }

    /**
     * Wraps the tree entry in ImportTreeEntryBo and walks it from its root. The flag name chooses
     * which checkbox column selects the rows.
     */
    private List<ComboItem> getComboItems(IDataModel model, String isImportOrIsMustInput) {
        List<ComboItem> comboItems = new ArrayList<>();
        ImportTreeEntryBo importTreeEntryBo = new ImportTreeEntryBo(model.getEntryEntity("treeentryentity"));
        this.structComboItem(comboItems, importTreeEntryBo, isImportOrIsMustInput);
        return comboItems;
    }

    /**
     * Walks the tree depth first. A row whose flag is set and that is not a table head becomes one
     * option, with the caption prefix plus entityname and numberalias as the value; its children
     * are not visited. Any other row recurses into its children. The prefix is the parent's name
     * plus "." when the parent is a table head other than the bill-head row, and the root's name
     * under the bill head. So "Name" under the bill head of "Employee" reads "Employee.Name", and
     * "Qty" under entry "Items" reads "Items.Qty".
     */
    private void structComboItem(List<ComboItem> comboItems, ImportTreeEntryBo treeEntryBo, String isImportOrIsMustInput) {
        DynamicObject row = treeEntryBo.getDynamicObject();
        ImportTreeEntryBo parentBo = treeEntryBo.getParent();
        String prefixName;
        if (parentBo == null) {
            // 根节点
            prefixName = "";
        } else {
            DynamicObject parentRow = parentBo.getDynamicObject();
            prefixName = this.getScopePrefix(parentRow) ? parentRow.getString("entityname") + "." : "";
            if (HRStringUtils.equals(parentRow.getString("entitynumber"), "billhead")) {
                prefixName = parentBo.getParent().getDynamicObject().getString("entityname") + ".";
            }
        }
        // 是导入字段则加入下拉项，否则继续遍历子节点
        if (this.checkIsImportOrIsMustInput(row, isImportOrIsMustInput)) {
            DynamicObject sonDyc = treeEntryBo.getDynamicObject();
            ComboItem comboItem = new ComboItem();
            comboItem.setCaption(new LocaleString(prefixName + sonDyc.get("entityname")));
            comboItem.setValue(sonDyc.getString("numberalias"));
            comboItems.add(comboItem);
        } else {
            for (ImportTreeEntryBo sonTreeEntryBo : treeEntryBo.getChildList()) {
                this.structComboItem(comboItems, sonTreeEntryBo, isImportOrIsMustInput);
            }
        }
    }

    /**
     * Derives the table code. It drops everything up to and including the first '_' of the entity
     * number, prefixes "hrdm_0", then fits the length. When the ISV id equals the fixed value
     * checked, the name is cut to 25; otherwise it is cut to 22 and "ext" is appended. Example:
     * "abc_employee" becomes "hrdm_0employee" (14 characters), or "hrdm_0employeeext" on the other
     * branch. A 30-character name keeps its first 22 characters plus "ext", 25 in total. A number
     * without '_' is kept whole, since indexOf returns -1.
     */
    private void changeTableName(final IDataModel model) {
        if (model.getValue("entityobjscope") != null) {
            DynamicObject curEntity = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
            String tableName = Optional.ofNullable(curEntity.get("number")).orElse("").toString();
            if (!HRStringUtils.isEmpty(tableName)) {
                // 去掉第一个下划线及之前的前缀
                tableName = tableName.substring(tableName.indexOf('_') + 1);
            }
            tableName = "hrdm_0" + tableName;
            // 获取ISV的信息
            String isv = ISVServiceHelper.getISVInfo().getId();
            // ISV为kingdee时最长25位，不加ext后缀
            if (HRStringUtils.equals(isv, "kingdee")) {
                this.getModel().setValue("intermediatetable", tableName.length() > TABLE_NAME_MAX_LENGTH
                        ? tableName.substring(0, TABLE_NAME_MAX_LENGTH) : tableName);
            } else {
                // 超出22位时截断，并以ext结尾
                int exceed = tableName.length() - 22;
                if (exceed > 0) {
                    this.getModel().setValue("intermediatetable", tableName.substring(0, tableName.length() - exceed) + EXT);
                } else {
                    this.getModel().setValue("intermediatetable", tableName + EXT);
                }
            }
        } else {
            this.getModel().setValue("intermediatetable", null);
        }
    }

    /**
     * Reads the flag column by name; a table-head row never qualifies.
     */
    private Boolean checkIsImportOrIsMustInput(DynamicObject object, String isImportOrIsMustInput) {
        return (Boolean) object.get(isImportOrIsMustInput) && !(Boolean) object.get("istablehead");
    }

    /**
     * A table head other than the bill-head row, matched by its localized caption, lends its name
     * as the caption prefix.
     */
    private Boolean getScopePrefix(DynamicObject object) {
        return (Boolean) object.get("istablehead") && !RES_BILLHEAD_NAME.equals(object.get("entityname"));
    }

    /**
     * 保存成功后启动保存操作生成的异步任务
     *
     * @param evt
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        // After a successful save, reads "asynctaskid" from the save operation's option and starts
        // that job. A missing operation result counts as failure, and a missing or empty id starts
        // nothing.
        super.afterDoOperation(evt);
        if (HRStringUtils.equals(evt.getOperateKey(), "save")) {
            Save save = (Save) evt.getSource();
            OperateOption option = save.getOption();
            boolean isOpSuccess = Optional.ofNullable(evt.getOperationResult())
                    .map(it -> it.isSuccess())
                    .orElseGet(() -> false);
            if (isOpSuccess && option.containsVariable("asynctaskid")) {
                final String asyncTaskIdStr = option.getVariableValue("asynctaskid");
                if (HRStringUtils.isNotEmpty(asyncTaskIdStr)) {
                    final Long asyncTaskId = ConvertUtils.toLong(asyncTaskIdStr);
                    asyncTaskDomanService.startJob(asyncTaskId);
                }
            }
        }
    }

    private void openMidTableGenLog() {
        // An id of 0 marks a template that has not been saved, so there is no log to show.
        // Otherwise the modal receives the template id and the table code, the code under two
        // parameter names.
        if (Objects.equals(this.getModel().getValue("id"), 0L)) {
            this.getView().showErrorNotification(RES_SAVE_TEMP_FIRST);
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrdm_middlegeneratelog");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("templateId", this.getModel().getValue("id"));
        showParameter.setCustomParam("midTableNumber", this.getModel().getValue("intermediatetable"));
        showParameter.setCustomParam("objnumber", this.getModel().getValue("intermediatetable"));
        StyleCss css = new StyleCss();
        css.setWidth("900px");
        css.setHeight("650px");
        showParameter.getOpenStyle().setInlineStyleCss(css);
        this.getView().showForm(showParameter);
    }

    private void initEntryDefaultValue() {
        final TreeEntryGrid cardEntry = this.getView().getControl("treeentryentity");
        // Runs each time a defaultvalue cell of the tree is packaged for the client. When the
        // local flag is true the cell must be read-only. That is always the case for non-field
        // rows. For field rows it applies when the row is not imported or supportDefaultValue
        // rejects the field, and then the stale value is also cleared. On system-preset templates
        // every such cell is read-only.
        cardEntry.addPackageDataListener(pkEvent -> {
            if (pkEvent.getSource() instanceof TextEdit && "defaultvalue".equalsIgnoreCase(((TextEdit) pkEvent.getSource()).getFieldKey())) {
                final DynamicObject rowData = pkEvent.getRowData();
                boolean readOnly = false;
                if (rowData.getBoolean("isfield")) {
                    boolean isImport = rowData.getBoolean("isimport");
                    //非导入字段或不支持默认值的字段
                    if (!isImport || !this.supportDefaultValue(pkEvent.getRowIndex())) {
                        //不可编辑使用默认值的情况
                        rowData.set("defaultvalue", null);
                        readOnly = true;
                    }
                } else {
                    //非字段
                    readOnly = true;
                }
                ((TextEdit) pkEvent.getSource()).setEnable("defaultvalue", !this.checkSysPresetStatus(this.getModel().getDataEntity(true)) && !readOnly,
                        pkEvent.getRowIndex());
            }
        });
    }

    /**
     * Resolves the field against the root entity, found by climbing pid links in getEntityDyn.
     * Creator, modifier and create/modify date properties are excluded; base data, text, combo and
     * date-time properties are accepted, except text areas. A missing row, a blank field number or
     * a blank root number returns false.
     */
    private boolean supportDefaultValue(int row) {
        //判断字段能否支持默认值
        DynamicObject entryDyn = this.getModel().getEntryRowEntity("treeentryentity", row);
        if (entryDyn == null) {
            return false;
        }
        String fieldNumber = entryDyn.getString("entitynumber");
        if (StringUtils.isBlank(fieldNumber)) {
            return false;
        }
        DynamicObject pDyn = this.getEntityDyn(entryDyn);
        String entityNumber = pDyn.getString("entitynumber");
        if (StringUtils.isBlank(entityNumber)) {
            return false;
        }
        // An unknown field number gives a null property, which matches no type below, so the
        // method returns false.
        IDataEntityProperty dynamicProperty = MetadataServiceHelper.getDataEntityType(entityNumber).getAllFields().get(fieldNumber);
        //排除一些属性
        if (EXCLUDE_TYPE_SET.stream().anyMatch(type -> type.isInstance(dynamicProperty))) {
            return false;
        }
        //只有下列类型能够支持
        return (dynamicProperty instanceof IBasedataField
                || dynamicProperty instanceof TextProp
                || dynamicProperty instanceof ComboProp
                || dynamicProperty instanceof DateTimeProp) && !(dynamicProperty instanceof TextAreaProp);
    }

    /**
     * Climbs pid links recursively until it reaches a row whose pid is not positive, and returns
     * that root row. If a parent id matches no row, the current row is returned. Each step scans
     * the whole entry, so the cost grows with depth times row count.
     */
    private DynamicObject getEntityDyn(DynamicObject entryDyn) {
        long pid = entryDyn.getLong("pid");
        if (pid > 0) {
            Optional<DynamicObject> first = this.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity").stream().filter(
                    dyn -> pid == dyn.getLong("id")).findFirst();
            return first.map(this::getEntityDyn).orElse(entryDyn);
        } else {
            return entryDyn;
        }
    }

    /**
     * A base-data row opens a list picker preselected with the records matching its current
     * default; any other row opens the generic default-value dialog. A base-data row whose
     * property is not a base-data field opens nothing.
     */
    private void showDefaultValueSetPage() {
        int row = this.getSelectRow();
        if ((boolean) this.getView().getModel().getValue("isbasedata", row)) {
            IBasedataField baseDataFieldProp = getBaseDataFieldProp(row);
            if (baseDataFieldProp == null) {
                return;
            }
            this.showF7(baseDataFieldProp, this.getPkIdByDefaultValue(baseDataFieldProp.getBaseEntityId(), row));
        } else {
            this.showDefaultValue(row);
        }
    }

    /**
     * Returns the first selected tree row; callers assume at least one row is selected.
     */
    private int getSelectRow() {
        TreeEntryGrid grid = this.getView().getControl("treeentryentity");
        int[] selectRows = grid.getSelectRows();
        return selectRows[0];
    }

    /**
     * Looks up the row's field in the root entity's type and returns it only when it is a
     * base-data field. Otherwise it returns null, which callers treat as having no picker.
     */
    protected IBasedataField getBaseDataFieldProp(int row) {
        DynamicObject entryDyn = this.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity").get(row);
        //加载该分录属性行对应实体的父实体编号，拿出该元素
        DynamicObject pDyn = this.getEntityDyn(entryDyn);
        String entityNumber = pDyn.getString("entitynumber");
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(entityNumber);
        IDataEntityProperty property = mainEntityType.getAllFields().get(entryDyn.getString("entitynumber"));
        if (property instanceof IBasedataField) {
            return (IBasedataField) property;
        }
        return null;
    }

    /**
     * Multi-selection follows whether the field is a multi base-data property. Closing returns
     * through the "defaultvalueF7" action in closedCallBack. The 800 by 600 style set here
     * replaces the one set in buildF7ShowParameter.
     */
    private void showF7(IBasedataField property, Object[] selectPkIds) {
        //选择基础资料,选择框
        ListShowParameter listShowParameter = this.buildF7ShowParameter(property.getBaseEntityId(), property instanceof MulBasedataProp, selectPkIds,
                new CloseCallBack(this, "defaultvalueF7"));
        listShowParameter.setHasRight(true);
        StyleCss style = new StyleCss();
        style.setWidth("800");
        style.setHeight("600");
        listShowParameter.getOpenStyle().setInlineStyleCss(style);
        this.getView().showForm(listShowParameter);
    }

    /**
     * Reverses getDefaultValueByPkId. It splits the stored default on commas and finds records
     * whose importprop value is among the parts, returning their ids for preselection. Example:
     * default "A01,A02" with importprop "number" returns the ids of records numbered A01 or A02.
     * Entities with iscurrentversion or datastatus properties match only current, effective
     * versions. An empty default returns null, meaning nothing is preselected.
     */
    private Object[] getPkIdByDefaultValue(String entityId, int row) {
        String defaultValue = (String) this.getView().getModel().getValue("defaultvalue", row);
        if (StringUtils.isEmpty(defaultValue)) {
            return null;
        }
        String[] defaultValues = defaultValue.split(",");
        String refProp = (String) this.getView().getModel().getValue("importprop", row);
        QFilter filter = new QFilter(refProp, "in", Arrays.asList(defaultValues));
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(entityId);
        for (IDataEntityProperty property : dataEntityType.getProperties()) {
            //判断版本
            if ("iscurrentversion".equals(property.getName())) {
                filter = filter.and("iscurrentversion", "=", "1");
            }
            if ("datastatus".equals(property.getName())) {
                filter = filter.and("datastatus", "=", HisModelDataStatusEnum.EFFECTING.getStatus());
            }
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityId);
        DynamicObject[] dys = hrBaseServiceHelper.query("id", filter.toArray());
        Map<Object, DynamicObject> idDynMap = Arrays.asList(dys).stream().collect(Collectors.toMap(dy -> dy.get("id"), dd -> dd, (dy1, dy2) -> dy2));
        return idDynMap.keySet().toArray(new Object[0]);
    }

    /**
     * Opens the default-value dialog with the root entity number, the row's field number and the
     * current value. The dialog returns through the "defaultvalue" action.
     */
    private void showDefaultValue(int row) {
        String fieldNumber = (String) this.getModel().getValue("entitynumber", row);
        DynamicObject entryDyn = this.getModel().getDataEntity(true).getDynamicObjectCollection("treeentryentity").get(row);
        //上级实体的编号
        DynamicObject entityDyn = this.getEntityDyn(entryDyn);
        String entityNumber = entityDyn.getString("entitynumber");
        String defaultValue = entryDyn.getString("defaultvalue");
        FormShowParameter showParameter = buildDefaultValueShowParameter(entityNumber, fieldNumber, new CloseCallBack(this, "defaultvalue"),
                defaultValue);
        this.getView().showForm(showParameter);
    }

    /**
     * 初始化构建基础资料列表
     *
     * @param billFormId  基础资料的form id
     * @param multiSelect 是否多选
     * @param callBack    回调
     * @return 预设参数
     */
    private ListShowParameter buildF7ShowParameter(String billFormId, boolean multiSelect, Object[] selectPkIds, CloseCallBack callBack) {
        // Builds a modal lookup list of the base entity that shows approved and used records,
        // hides the title and filter panel, and preselects the given rows when there are any.
        // History-model entities also get version and status filters on the list.
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("bos_listf7");
        listShowParameter.setBillFormId(billFormId);
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        // 弹出框大小样式控制
        StyleCss inlineStyleCss = new StyleCss();
        inlineStyleCss.setHeight("960");
        inlineStyleCss.setWidth("580");
        listShowParameter.getOpenStyle().setInlineStyleCss(inlineStyleCss);
        listShowParameter.setMultiSelect(false);

        //设置所有开关，默认入参
        listShowParameter.setLookUp(true);
        listShowParameter.setShowApproved(true);
        listShowParameter.setShowUsed(true);
        listShowParameter.setCloseCallBack(callBack);
        listShowParameter.setShowTitle(false);
        // 隐藏过滤面板
        listShowParameter.setShowFilter(false);
        listShowParameter.setMultiSelect(multiSelect);
        if (selectPkIds != null) {
            listShowParameter.setSelectedRows(selectPkIds);
        }
        //历史模型实体的过滤
        if (MetadataUtils.hisEntity(billFormId)) {
            ListFilterParameter listFilterParameter = listShowParameter.getListFilterParameter();
            if (listFilterParameter == null) {
                listFilterParameter = new ListFilterParameter();
            }
            listFilterParameter.setFilter(new QFilter("iscurrentversion", "=", "1").and(new QFilter("datastatus", "=", "1")));
            listShowParameter.setListFilterParameter(listFilterParameter);
        }
        return listShowParameter;
    }

    /**
     * The dialog receives the entity number, field number and current value as custom parameters.
     * The value is null for a row that has no default.
     */
    private FormShowParameter buildDefaultValueShowParameter(String entityNumber, String fieldNumber, CloseCallBack callBack, String defaultValue) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrdm_defaultvalue");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(callBack);
        showParameter.setShowTitle(true);
        showParameter.setCustomParam("entityNumber", entityNumber);
        showParameter.setCustomParam("fieldNumber", fieldNumber);
        showParameter.setCustomParam("defaultvalue", defaultValue);
        return showParameter;
    }

}
