/*
 * Drives the edit form for a data-migration implementation item. It filters four lookup fields and
 * keeps the dependent fields in step as the user edits them: group, business subarea, migration
 * object, then import template and middle table, with the history-import mode deciding the two
 * write-in operation combos. Domain services are obtained once per plugin instance and turn the
 * model's values into combo items, candidate templates and middle tables. Events run in a fixed
 * order: afterLoadData expands saved front items into entry rows, beforeBindData fills the
 * write-in combos, propertyChanged cascades edits, and beforeDoOperation checks the batch size and
 * packs the entry rows back before save.
 */
package kd.hdtc.hrdm.formplugin.web.implitem;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.bizsubarea.IBizSubAreaDomainService;
import kd.hdtc.hrdm.business.domain.config.IInitBaseConfigDomainService;
import kd.hdtc.hrdm.business.domain.implitem.IImplItemDomainService;
import kd.hdtc.hrdm.business.domain.importtemp.IImportTempDomainService;
import kd.hdtc.hrdm.common.constants.HRDMConstants;
import kd.hdtc.hrdm.common.util.ConvertUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.history.HisModelEntityConfig;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.hr.hbp.business.helper.history.HisModelServiceHelper;

/**
 * <p>数据迁移实现项详情页面插件</p>
 */
public final class ImplItemEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static Log LOG = LogFactory.getLog(ImplItemEditPlugin.class);

    /**
     * Entity looked up by number whenever a middle table has to be found from a template's
     * intermediatetable value or from the candidate set built in getTableSet.
     */
    private static final String BOS_ENTITYOBJECT = "bos_entityobject";
    /**
     * 支持写入历史版本的实体,如果是新加入的实体需要添加进该集合中
     */
    private static Set<String> SUPPORT_HIS_ENTITY = Sets.newHashSet("21=MGSD53K0/", "/IJP/IQGX57W");


    /**
     * The subarea service supplies application scopes, the import-template service supplies
     * templates and their middle tables, the impl-item service builds the write-in operation combo
     * items, and the config service supplies the batch limit.
     */
    private IBizSubAreaDomainService bizSubAreaDomainService = ServiceFactory.getService(IBizSubAreaDomainService.class);
    private IImportTempDomainService importTempDomainService = ServiceFactory.getService(IImportTempDomainService.class);
    private IImplItemDomainService implItemDomainService = ServiceFactory.getService(IImplItemDomainService.class);
    private IInitBaseConfigDomainService initBaseConfigDomainService = ServiceFactory.getService(IInitBaseConfigDomainService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // This plugin is the single listener for all four lookups, and beforeF7Select picks the
        // filter by property name. A new lookup therefore needs a listener here and a branch
        // there.
        BasedataEdit basedataEdit = this.getView().getControl("bizsubarea");
        basedataEdit.addBeforeF7SelectListener(this);

        BasedataEdit entityObjScopeEdit = this.getView().getControl("entityobjscope");
        entityObjScopeEdit.addBeforeF7SelectListener(this);

        BasedataEdit initImportTemplateEdit = this.getView().getControl("initimporttemplat");
        initImportTemplateEdit.addBeforeF7SelectListener(this);

        BasedataEdit frontImplItemEdit = this.getView().getControl("frontimplitem");
        frontImplItemEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Only a BaseShowParameter source gets the timer flag and caption; any other source
        // returns and leaves the form as opened.
        BaseShowParameter showParameter = Optional.ofNullable(e.getSource())
                .filter(BaseShowParameter.class::isInstance)
                .map(it -> (BaseShowParameter) it)
                .orElse(null);
        if (showParameter == null) {
            return;
        }
        showParameter.setListentimerElapsed(true);
        // A null primary key means the form was opened to create a record, so the create caption
        // is used; otherwise the detail caption is used.
        if (showParameter.getPkId() == null) {
            showParameter.setCaption(ResManager.loadKDString("新增迁移对象", "ImplItemEditPlugin_0", "hdtc-hrdm-formplugin"));
        } else {
            showParameter.setCaption(ResManager.loadKDString("迁移对象详情", "ImplItemEditPlugin_1", "hdtc-hrdm-formplugin"));
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        // Runs before the migration-object check, so front items are restored even when no
        // migration object is set.
        initFrontImplItem();
        DynamicObject dyc = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        if (dyc == null) {
            return;
        }
        String number = Optional.ofNullable(dyc.getString("number")).orElse("");
        // Sets whether importhisversion is editable and which options it offers. For a non-history
        // entity it also forces the value to "0" before the value is read below.
        handleImportHisVersionField(number);

        String importHisVersion = getModel().getDataEntity().getString("importhisversion");

        // 根据迁移历史版本的数据选择情况, 决定是否需要禁用写入的操作按钮的选择
        if (HRStringUtils.equals(importHisVersion, "0")){
            // Mode "0" disables the history write-in field and mode "1" disables the normal one.
            // Any other mode, such as "2", leaves both enabled.
            getView().setEnable(Boolean.FALSE, new String[]{"hiswriteinoperate"});
        }
        else if (HRStringUtils.equals(importHisVersion, "1")){
            getView().setEnable(Boolean.FALSE, new String[]{"writeinoperate"});
        }

    }

    /**
     * 将前置实现项(多选) 填充到前置实现项实体中
     */
    private void initFrontImplItem() {
        // mulfrontimpl is the stored multi-select, and frontimplentryentity is the editable row
        // form the user sees. setFrontImplItem packs the rows back into it on save.
        DynamicObjectCollection frontImpl = this.getModel().getDataEntity().getDynamicObjectCollection("mulfrontimpl");
        if (CollectionUtils.isEmpty(frontImpl)) {
            return;
        }
        List<Long> idList = frontImpl.stream()
                .map(it -> it.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
        // The existing row count is the offset, so the new rows come after any rows already
        // present. For example, 2 existing rows and 3 ids fill rows 2, 3 and 4.
        int entryCount = this.getModel().getDataEntity(true).getDynamicObjectCollection("frontimplentryentity").size();
        // Rows are created between beginInit and endInit, which suppresses change handling while
        // they are built. The front-item values are then set outside that block.
        this.getModel().beginInit();
        this.getModel().batchCreateNewEntryRow("frontimplentryentity", null, idList.size());
        this.getModel().endInit();
        for (int index = 0; index < idList.size(); index++) {
            this.getModel().setValue("frontimplitem", idList.get(index), entryCount + index);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // The id of the node selected in the parent list's tree. It is an empty string when the
        // form was not opened from a tree list.
        String currentNodeId = Optional.ofNullable(this.getView())
                .map(IFormView::getParentView)
                .filter(IListView.class::isInstance)
                .map(it -> (IListView) it)
                .map(IListView::getTreeListView)
                .map(ITreeListView::getTreeModel)
                .map(ITreeModel::getCurrentNodeId)
                .map(String::valueOf)
                .orElse("");

        // Splits on "#" followed by any one character. Segment 1 is read as a group id and segment
        // 2 as a subarea id. For example, "a#xG#yS" gives ["a", "G", "S"], while an empty id gives
        // one element and nothing is preset.
        String[] ids = currentNodeId.split("\\#.{1}");

        if (ids.length > 1) {
            // Group goes first: propertyChanged clears bizsubarea whenever group changes, so the
            // subarea is set afterwards.
            this.getModel().setValue("group", new HRBaseServiceHelper("hbss_hrbusinessfield").queryOne(ids[1]));
        }
        if (ids.length > 2) {
            this.getModel().setValue("bizsubarea", new HRBaseServiceHelper("hrdm_bizsubarea").queryOne(ids[2]));
        }
        //新建的导入历史版本设置为默认值--不导入
        this.getView().getModel().setValue("importhisversion", "0");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // Null when the event carries no property, in which case no branch matches and no filter
        // is set.
        String sourceName = Optional.ofNullable(evt)
                .map(BeforeF7SelectEvent::getProperty)
                .map(IMetadata::getName)
                .orElse(null);
        if (HRStringUtils.equals(sourceName, "bizsubarea")) {
            // Limits subareas to the selected group. With no group chosen, the id is null and goes
            // into the filter as it is.
            Object id = Optional.ofNullable(this.getModel())
                    .map(IDataModel::getDataEntity)
                    .map(it -> it.getDynamicObject("group"))
                    .map(it -> it.get("id")).orElse(null);
            ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().setFilter(new QFilter("group", "=", id));
        }else if (HRStringUtils.equals(sourceName, "entityobjscope")) {
            filterAppScope(evt);
        } else if (HRStringUtils.equals(sourceName, "initimporttemplat")) {
            filterInitImportTemplate(evt);
        } else if (HRStringUtils.equals(sourceName, "frontimplitem")) {
            filterImplItem(evt);
        }
    }

    /**
     * 过滤当前实现项所关联的实现项
     */
    private void filterImplItem(BeforeF7SelectEvent evt) {
        // Excludes items already listed in the entry rows and the current item itself. This keeps
        // an item from being picked twice or from preceding itself.
        Set<Long> pkIdSet = this.getModel().getDataEntity(true).getDynamicObjectCollection("frontimplentryentity").stream()
                .map(it -> it.getLong("frontimplitem_id"))
                .collect(Collectors.toSet());
        pkIdSet.add(this.getModel().getDataEntity().getLong("id"));
        // Removes 0, the value of blank rows and of an unsaved record, so it never enters the
        // exclusion filter.
        pkIdSet.remove(0L);
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().setFilter(new QFilter("id", "not in", pkIdSet));
    }

    /**
     * 迁移对象--只展示支持的模型类型的业务实体
     */
    private void filterAppScope(BeforeF7SelectEvent evt) {
        // The selected subarea's id, or null when none is chosen; it is handed to the domain
        // service unchanged.
        Object id = Optional.ofNullable(this.getModel())
                .map(IDataModel::getDataEntity)
                .map(it -> it.getDynamicObject("bizsubarea"))
                .map(it -> it.get("id")).orElse(null);
        Set<String> appScopeSet = new HashSet<>();
        // Each returned subarea carries an appscope multi-select. Their base-data ids are merged
        // into one set, so duplicates collapse.
        DynamicObject[] appScope = bizSubAreaDomainService.getAppScopeById(id);
        if (!HRArrayUtils.isEmpty(appScope)) {
            Arrays.stream(appScope)
                    .map(dyc -> dyc.getDynamicObjectCollection("appscope"))
                    .forEach(dyc -> dyc.forEach(dy -> appScopeSet.add(dy.getString("fbasedataid_id"))));
        }
        ListShowParameter showParameter = (ListShowParameter) evt.getFormShowParameter();
        // The app ids reach the lookup form as a JSON custom parameter. The list itself is
        // restricted to the model types in HRDMConstants.SUPPORT_ENTITY_TYPE_SET.
        showParameter.setCustomParam("bizappids", SerializationUtils.toJsonString(appScopeSet));
        showParameter.getListFilterParameter().setFilter(new QFilter("modeltype", "in", HRDMConstants.SUPPORT_ENTITY_TYPE_SET));
    }

    /**
     * 过滤迁移模板,当前的迁移对象的迁移模板
     */
    private void filterInitImportTemplate(BeforeF7SelectEvent evt) {
        DynamicObject dyc = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        // Templates are matched on the migration object's number. With no object chosen, the
        // filter uses an empty number.
        String number = "";
        if (!ObjectUtils.isEmpty(dyc)) {
            number = Optional.ofNullable(dyc.getString("number")).orElse("");
        }
        ((ListShowParameter) evt.getFormShowParameter()).getListFilterParameter().setFilter(new QFilter("entityobjscope", "=", number));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String changeFieldName = Optional.ofNullable(e)
                .map(PropertyChangedArgs::getProperty)
                .map(IMetadata::getName)
                .orElse("");
        // A missing property yields an empty name, which falls to default and does nothing.
        switch (changeFieldName) {
            case "group":
                // The subarea lookup is filtered by group, so a group change invalidates the
                // subarea.
                this.getModel().setValue("bizsubarea", null);
                break;
            case "bizsubarea":
                this.getModel().setValue("entityobjscope", null);
                // 清空迁移对象后继续执行迁移对象变更的处理
            case "entityobjscope":
                // Returns at once when the migration object is empty, so clearing the object only
                // resets the operation combos below.
                setInfluencedValue();
                setOperateValue(false);
                break;
            case "initimporttemplat":
                // Choosing a template fills its middle table, and choosing a middle table fills
                // the matching template.
                setMiddleTableVal();
                break;
            case "middletableconf":
                setImportTemplatVal();
                break;
            case "importhisversion":
                // A mode change decides again which write-in fields are enabled and what they
                // default to.
                setOperateValue(false);
            default:
                break;
        }
    }

    /**
     * Fills both write-in combos with the operations available for the migration object. When
     * updateFromDB is false, it also sets enablement and defaults by import mode; when true, only
     * the options are refreshed, so stored choices stay.
     */
    private void setOperateValue(boolean updateFromDB) {
        ComboEdit writeInOperate = this.getView().getControl("writeinoperate");
        ComboEdit hisWriteInOperate = this.getView().getControl("hiswriteinoperate");
        DynamicObject entityDyc = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        String importHisVersion = this.getModel().getDataEntity().getString("importhisversion");
        if (entityDyc == null){
            // With no migration object both option lists are emptied; the stored field values are
            // left untouched.
            writeInOperate.setComboItems(null);
            hisWriteInOperate.setComboItems(null);
            return;
        }
        // Taken from the object's id field and passed on as the entity number to the combo builder
        // and to isSpecialEntity and isAdminOrg.
        String entityNumber = Optional.ofNullable(entityDyc.getString("id")).orElse("");
        List<ComboItem> comboItems = implItemDomainService.initComboFieldVal(entityNumber);

        writeInOperate.setComboItems(comboItems);
        hisWriteInOperate.setComboItems(comboItems);

        if (updateFromDB) {
            return ;
        }
        // Keyed by operation value, with the later item kept on duplicate keys, so initOperate can
        // check whether an operation is offered.
        Map<String, ComboItem> comboItemMap = comboItems.stream()
                .collect(Collectors.toMap(ComboItem::getValue, item -> item, (item1, item2) -> item2));

        switch (importHisVersion){
            // Mode "0" enables only normal write-in, defaults it to "save" when offered, and
            // clears the history operation.
            case "0":
                setFieldEnable(true, false);
                initOperate(comboItemMap, "writeinoperate", "save");
                this.getModel().setValue("hiswriteinoperate", null);
                break;
            // Mode "1" enables only history write-in. The "his_save" default is set only for
            // entities isSpecialEntity accepts, and the normal operation is cleared.
            case "1":
                setFieldEnable(false, true);
                if (isSpecialEntity(entityNumber)) {
                    initOperate(comboItemMap, "hiswriteinoperate", "his_save");
                }
                this.getModel().setValue("writeinoperate", null);
                break;
            // Mode "2" enables both fields. Normal write-in defaults to "save"; history write-in
            // defaults to "his_save" for entities isAdminOrg accepts and to "confirmchange"
            // otherwise, each only when offered.
            case "2":
                setFieldEnable(true, true);
                initOperate(comboItemMap, "writeinoperate", "save");

                String hisWriteInOperateKey = isAdminOrg(entityNumber)
                        ? "his_save"
                        : "confirmchange";
                initOperate(comboItemMap, "hiswriteinoperate", hisWriteInOperateKey);
                break;
            default:
                break;
        }

    }

    /**
     * True when the entity's form id equals the given id, or when its main entity type's inherit
     * path contains that id.
     */
    private boolean isAdminOrg(String entityNumber) {
        return HRStringUtils.equals(MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form),"21=MGSD53K0/")
                ||
               MetadataUtils.getMainEntityType(entityNumber).getInheritPath().contains("21=MGSD53K0/");
    }

    /**
     * Applies the same test as isAdminOrg to every id in SUPPORT_HIS_ENTITY. A direct form-id
     * match returns early; otherwise any id found in the inherit path counts. Metadata is read on
     * every call.
     */
    private boolean isSpecialEntity(String entityNumber) {
        String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
        // 特殊实体直接返回true
        if (SUPPORT_HIS_ENTITY.contains(entityId)) {
            return true;
        }
        String inheritPath = MetadataUtils.getMainEntityType(entityNumber).getInheritPath();
        long count = SUPPORT_HIS_ENTITY.stream()
                .filter(id -> inheritPath.contains(id))
                .count();
        return count > 0;
    }

    /**
     * Sets the default only when the operation is among the offered items; otherwise the field
     * keeps its current value.
     */
    private void initOperate(Map<String, ComboItem> comboItemMap, String fieldName ,String op) {
        if (comboItemMap.containsKey(op)) {
            this.getModel().setValue(fieldName, op);
        }
    }

    /**
     * 设置写入操作与历史版本写入操作选择框是否可选
     */
    private void setFieldEnable(Boolean writeInOperate, Boolean hisWriteInOperate) {
        // The two flags apply independently, so any mix of enabled and disabled is possible.
        this.getView().setEnable(writeInOperate, "writeinoperate");
        this.getView().setEnable(hisWriteInOperate, "hiswriteinoperate");
    }

    private void setMiddleTableVal() {
        // With no template the middle table is cleared. Otherwise the template's intermediatetable
        // number is looked up in bos_entityobject, and the queryOne result is written as it is.
        DynamicObject dyc = this.getModel().getDataEntity().getDynamicObject("initimporttemplat");
        if (dyc == null) {
            this.getModel().setValue("middletableconf", null);
            return;
        }
        String midTableNumber = dyc.getString("intermediatetable");
        DynamicObject midTable = new HRBaseServiceHelper(BOS_ENTITYOBJECT).queryOne(new QFilter[]{new QFilter("number", "=", midTableNumber)});
        this.getModel().setValue("middletableconf", midTable);
    }

    private void setImportTemplatVal() {
        // The reverse direction: with no middle table the template is cleared. Otherwise the
        // template comes from the domain service, looked up by this form's id and the middle table
        // number.
        DynamicObject dyc = this.getModel().getDataEntity().getDynamicObject("middletableconf");
        if (dyc == null) {
            this.getModel().setValue("initimporttemplat", null);
            return;
        }
        String formId = this.getView().getFormShowParameter().getFormId();
        this.getModel().setValue("initimporttemplat", importTempDomainService
                .getInitTemplateOrTplByMidNumber(formId, dyc.getString("number")));
    }


    private void setInfluencedValue() {
        // Template handling runs before middle-table handling because getTableSet compares
        // candidates with the current template value.
        DynamicObject dyc = this.getModel().getDataEntity().getDynamicObject("entityobjscope");
        if (dyc == null) {
            return;
        }
        String number = Optional.ofNullable(dyc.getString("number")).orElse("");
        changeInitImport(number);
        changeMiddleTable(number);
        handleImportHisVersionField(number);

    }


    private void handleImportHisVersionField(String number) {
        // A non-null config marks the entity as a history model.
        HisModelEntityConfig hisModelEntityConfig = HisModelServiceHelper.queryHisModelEntityConfig(number);

        //如果是历史版本模型，可编辑导入历史版本字段
        if (hisModelEntityConfig != null) {
            this.getView().setEnable(Boolean.TRUE, new String[]{"importhisversion"});

            // 特殊实体的处理
            if (isSpecialEntity(number)) {
                // Only special entities keep option "1"; the others lose it from the mode list.
                resetCombo(true);
            }
            else {
                resetCombo(false);
            }

        } else {
            //如果不是历史版本模型，则设置导入历史版本为：不导入
            this.getView().getModel().setValue("importhisversion", "0");
            // Locks the field after it has been forced to "0" for an entity without history.
            this.getView().setEnable(Boolean.FALSE, new String[]{"importhisversion"});
        }
    }

    private void resetCombo(boolean isSpecialEntity){
        ComboEdit comboEdit = this.getView().getControl("importhisversion");
        // Rebuilds the list from every value of hrdm_implitem.importhisversion each time. An
        // option "1" removed earlier therefore returns when a special entity is chosen.
        List<ValueMapItem> allValueMapItemPropList = ConvertUtils.getAllValueMapItemPropList("hrdm_implitem", "importhisversion");
        List<ComboItem> comboItemList = new ArrayList<>();
        allValueMapItemPropList.stream().forEach(item -> {
            if (HRStringUtils.equals(item.getValue(), "1") && !isSpecialEntity){
                // Skips only the current item inside the lambda; the loop continues with the rest.
                return;
            }
            comboItemList.add(new ComboItem(item.getName(), item.getValue()));
        });
        comboEdit.setComboItems(comboItemList);
    }

    /**
     * 新建数据时初始化写入操作的值，已有数据仅刷新下拉选项
     * @param e
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Long pkId = (Long) this.getModel().getValue("id");
        // An id of 0 marks an unsaved record, which gets defaults. A saved record only refreshes
        // the option lists, so its stored operations are kept.
        if (pkId == 0L) {
            setOperateValue(false);
        } else {
            setOperateValue(true);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOp = (FormOperate) args.getSource();
        String operateKey = formOp.getOperateKey();
        // Only save runs the batch check and packs the front items.
        if (HRStringUtils.equals(operateKey, "save")) {
            checkBatchData(args);
            // Runs after checkBatchData whether or not that check cancelled the operation.
            setFrontImplItem();
        }
    }

    private void setFrontImplItem() {
        // Collects the front-item ids from the rows, with duplicates collapsing and blank-row 0
        // removed. The ids are written as an array to mulfrontimpl, which initFrontImplItem
        // expands again on load.
        Set<Long> pkIdSet = this.getModel().getDataEntity(true).getDynamicObjectCollection("frontimplentryentity").stream()
                .map(it -> it.getLong("frontimplitem_id"))
                .collect(Collectors.toSet());
        pkIdSet.remove(0L);
        if (CollectionUtils.isEmpty(pkIdSet)) {
            this.getModel().setValue("mulfrontimpl", null);
        }
        this.getModel().setValue("mulfrontimpl", pkIdSet.toArray());
    }

    private void checkBatchData(BeforeDoOperationEventArgs args) {
        int batchVal = this.getModel().getDataEntity().getInt("batchdatavolume");
        // Read as an integer string. With a limit of "5000", entering 6000 shows the error and
        // cancels the save, while 5000 passes.
        String batchValStr = initBaseConfigDomainService.get("implitem.max.batch.count");
        // 如果查询不到配置值，则默认不进行限制
        if (HRStringUtils.isEmpty(batchValStr)) {
            return;
        }
        if (batchVal > Integer.parseInt(batchValStr)) {
            this.getView().showErrorNotification(String.format(Locale.ROOT,
                    ResManager.loadKDString("“每批次数据量”允许录入的最大值为：%1$s，请重新调整。",
                            "ImplItemEditPlugin_7", "hdtc-hrdm-formplugin"),
                    batchValStr));
            args.setCancel(true);
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        e.setSkipNoField(true);
        IFormView formView = this.getView().getParentView();
        // When the form was opened from a list view, that list is refreshed and the action is
        // pushed to it, so closing shows the saved changes.
        if (formView instanceof ListView) {
            formView.invokeOperation("refresh");
            this.getView().sendFormAction(formView);
        }
    }

    private void changeInitImport(String number) {
        // The template is cleared first. It is filled automatically only when exactly one template
        // matches; several or none leave it empty for the user.
        this.getModel().setValue("initimporttemplat", null);
        String formId = this.getView().getFormShowParameter().getFormId();
        DynamicObject[] dynamicObjects = importTempDomainService.getTemplateListByAppScope(formId, number);
        if (dynamicObjects.length > 1) {
            return;
        }
        if (!ObjectUtils.isEmpty(dynamicObjects)) {
            this.getModel().setValue("initimporttemplat", dynamicObjects[0]);
        }
    }

    private void changeMiddleTable(String number) {
        // Same rule for the middle table: it is filled only when exactly one entity object matches
        // the candidate numbers.
        this.getModel().setValue("middletableconf", null);
        Set<String> middleNumberSet = getTableSet(number);

        DynamicObject[] entityObjects = new HRBaseServiceHelper(BOS_ENTITYOBJECT).query(new QFilter[]{new QFilter("number", "in", middleNumberSet)});
        if (entityObjects.length > 1) {
            return;
        }
        if (!ObjectUtils.isEmpty(entityObjects)) {
            this.getModel().setValue("middletableconf", entityObjects[0]);
        }
    }

    /**
     * 获取对应迁移模板的中间表
     */
    private Set<String> getTableSet(String number) {
        // Keeps the middle tables of rows whose id equals the pk of initimporttemplat.
        // When none match, it falls back to every row's middle table. For example, with no match
        // and templates using M1 and M2, the result is {M1, M2}, and changeMiddleTable leaves the
        // field empty.
        Set<String> middleNumberSet = new HashSet<>();
        Set<String> resultSet = new HashSet<>();
        String formId = this.getView().getFormShowParameter().getFormId();
        DynamicObject[] dataByAppScopeNumbers = importTempDomainService.getDataByAppScopeNumber(formId, number);
        Arrays.stream(dataByAppScopeNumbers).forEach(data -> {
            if (data.get("id").equals(getModel().getValue("initimporttemplat_id"))) {
                resultSet.add(data.getString("intermediatetable"));
            }
            middleNumberSet.add(data.getString("intermediatetable"));
        });
        return resultSet.size() == 0 ? middleNumberSet:resultSet;
    }
}
