/*
 * Runs a four-step wizard that collects the settings of an hrdm_datacomparison record and saves
 * them, optionally starting the comparison right away. The current step lives in the page cache
 * under "cacheCurrentStep". The nextstep and previousstep operations are cancelled and routed
 * through goNext and goPrevious, which validate and then call showStep; showStep also runs the
 * loaders for the step being entered. Save and begincompare write the header, a configinfo JSON
 * and the field tree through saveGuideData, while loadGuideData fills the form back in when a
 * "pkid" custom parameter is present. Clicking a biztblfieldname cell opens the hrdm_queryfieldf7
 * modal, and closedCallBack writes the chosen field back using the row and field map held in the
 * page cache.
 */
package kd.hdtc.hrdm.formplugin.web.datacomparison;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.datacomparison.IDataComparisonDomainService;
import kd.hdtc.hrdm.business.domain.importtemp.helper.QueryEntityParser;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.business.factory.BaseConfigServiceHelper;
import kd.hdtc.hrdm.common.bean.bo.QueryEntityBo;
import kd.hdtc.hrdm.common.bean.bo.QueryFieldBo;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;
import kd.hdtc.hrdm.formplugin.web.utils.FormUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

// @formatter:off
public class CpGuideEditPlugin extends HRDataBaseEdit implements CellClickListener {

    /**
     * 初始化任务领域服务
     */
    private final IInitTaskDomainService initTaskDomainService =
        ServiceFactory.getService(IInitTaskDomainService.class);
    /**
     * Used by begincompare to find the saved record by its number and to start the comparison on
     * that record's primary key.
     */
    private final IDataComparisonDomainService dataComparisonDomainService =
        ServiceFactory.getService(IDataComparisonDomainService.class);

    // 比对规则索引2，表示主表缺失时从表自动跳过。
    private static final String CP_RULE_MANDATORY = "2";

    /**
     * Keys read from the JSON in the base config "datacp.special.entity": a mainEntities array
     * whose items hold a mainEntity number and a subEntities string array. An entity counts as a
     * wide table only when it equals some mainEntity there.
     */
    private static final String CONFIG_MAIN_ENTITIES = "mainEntities";
    private static final String CONFIG_MAIN_ENTITY = "mainEntity";
    private static final String CONFIG_SUB_ENTITIES = "subEntities";

    /**
     * 主键字段名称常量
     */
    private static final String PRIMARY_KEY_FIELD = "empnumber";
    /**
     * Values written to entityobjreltype on biz-table rows and to importtemptype on the mid-table
     * row: "0" marks the main entity and "1" a sub entity.
     */
    private static final String ENTITY_OBJ_REL_TYPE = "entityobjreltype";
    private static final String ENTITY_REL_TYPE_MAIN = "0";
    private static final String ENTITY_REL_TYPE_SUB = "1";
    /**
     * When a configured sub entity equals this number, its biz-table row gets rel type "0".
     * buildBizTblEntryArray also moves the first such row to the front of the saved array in the
     * wide case.
     */
    private static final String WIDE_MAIN_TABLE_ENTITY = "hrpi_employee";
    private static final String WIDE_MEDIATE_TABLE = "hrdm_0employeehired_init";
    private static final String WIDE_MAIN_ENTITY_SCOPE = "hrpi_employeehired_init";

    // 步骤容器 key
    private static final String[] STEP_CONTAINERS =
        {"onestep", "twostep", "threestep", "fourstep"};

    /**
     * 表头字段
     */
    private static final String[] HEAD_FIELDS = {"number", "name", "cptype", "inittask", "cpmode", "cprule",
        "messagerecipient"};

    /**
     * 字段明细分录子实体
     */
    private static final String FIELD_ENTRY_ENTITY = "treeentryentity";
    /**
     * Column keys of the tree entry treeentryentity, shared by the copy lambdas, the validations
     * and the locking code.
     */
    private static final String IS_FID = "isfid";
    private static final String IS_CP_FIELD = "iscpfield";
    private static final String BIZ_TBL_FIELD_NAME = "biztblfieldname";
    private static final String BIZ_TBL_FIELD_NUMBER = "biztblfieldnumber";
    private static final String CORRESPONDING_ENTITY = "correspondingentity";
    private static final String ENTITY_NAME = "entityname";
    private static final String ENTITY_NUMBER = "entitynumber";
    private static final String NUMBER_ALIAS = "numberalias";
    private static final String IS_FIELD = "isfield";
    private static final String IMPORT_PROP = "importprop";
    private static final String IS_MUST_INPUT = "ismustinput";
    private static final String IS_BASE_DATA = "isbasedata";
    private static final String IS_TABLE_HEAD = "istablehead";
    private static final String PID = "pid";

    /**
     * Cells disabled on tree rows whose isfield is false. entityname and entitynumber are locked
     * on every row separately, and correspondingentity and isfield are not in this list.
     */
    private static final String[] NON_FIELD_LOCK_COLUMNS = {IS_FID, IS_CP_FIELD, NUMBER_ALIAS, IMPORT_PROP,
        IS_MUST_INPUT, IS_BASE_DATA, IS_TABLE_HEAD, BIZ_TBL_FIELD_NAME, BIZ_TBL_FIELD_NUMBER};
    /**
     * The callback id and the two page-cache keys tie cellClick to closedCallBack, because the F7
     * result arrives in a later request in which plugin fields are not kept.
     */
    private static final String CALLBACK_BIZ_FIELD = "bizFieldF7";
    private static final String CACHE_BIZ_FIELD_ROW = "bizFieldClickRow";
    private static final String CACHE_QUERY_FIELD_BO_MAP = "queryFieldBoMap";
    private static final String CALLBACK_BEGIN_COMPARE = "beginCompareConfirm";

    /**
     * 分录标识及其字段
     */
    private static final Map<String, String[]> ENTRY_FIELDS = new LinkedHashMap<>();

    static {
        // Insertion order matters because loadGuideData, buildDataJson, disableAllForView and the
        // updateView loops all walk these entries in this order. Only the listed fields are read
        // from or written to JSON for each entry.
        ENTRY_FIELDS.put("selmidtblentryentity", new String[] {"importtemp", "importtempnum", "importtemptype"});
        ENTRY_FIELDS.put("selbiztblentryentity", new String[] {"entityobjectname", "entityobjectnum"});
        ENTRY_FIELDS.put("configentryentity", new String[] {"configitem", "configvalue"});
        ENTRY_FIELDS.put("treeentryentity", new String[] {"isfid", "iscpfield", "entityname", "entitynumber",
            "numberalias", "isfield", "importprop", "ismustinput", "isbasedata", "istablehead", "biztblfieldname",
            "biztblfieldnumber", "correspondingentity"});
    }

    // ========== 生命周期方法 ==========

    @Override
    public void afterBindData(EventObject e) {
        // Saved data is loaded before showStep(1), so the step-1 layout is applied on top of the
        // filled model; the view-mode lock comes last so nothing re-enables the fields.
        super.afterBindData(e);
        // 编辑时回填数据
        Object pkId = getView().getFormShowParameter().getCustomParam("pkid");
        // A present pkid means an existing record is being edited. The same test decides "new" in
        // isNumberDuplicated and saveGuideData.
        if (pkId != null) {
            loadGuideData(pkId);
        }
        // 初始化步骤显示
        showStep(1);
        // The save and begincompare buttons are already hidden by showStep in view mode; this also
        // disables the header fields and every entry grid.
        if (isViewMode()) {
            disableAllForView();
        }
    }

    private void disableAllForView() {
        // Whole entry grids are disabled by their entry keys, together with every header field
        // listed in HEAD_FIELDS.
        List<String> keys = new ArrayList<>(Arrays.asList(HEAD_FIELDS));
        keys.addAll(ENTRY_FIELDS.keySet());
        // 所有字段禁用
        getView().setEnable(false, keys.toArray(new String[0]));
    }

    /**
     * 处理向导的按钮事件
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Every wizard button is handled here and the standard operation is cancelled, so the
        // platform never runs its own save or step logic for these keys.
        FormOperate operate = (FormOperate)args.getSource();
        String key = operate.getOperateKey();

        // Step moves are cancelled first and then driven by the page-cached step number.
        if ("nextstep".equals(key)) {
            args.setCancel(true);
            goNext();
        } else if ("previousstep".equals(key)) {
            args.setCancel(true);
            goPrevious();
        } else if ("save".equals(key)) {
            // saveGuideData(false) refuses when the form is new and the number already exists;
            // success shows only a notification and the wizard stays open.
            args.setCancel(true);
            if (isViewMode()) {
                return;
            }
            if (saveGuideData(false)) {
                getView()
                    .showSuccessNotification(ResManager.loadKDString("保存成功", "CpGuideEditPlugin_0", "hdtc-hrdm-formplugin"));
            }
        } else if ("begincompare".equals(key)) {
            // saveGuideData(true) updates an existing record with the same number instead of
            // rejecting it. The record is then re-read by number to get the primary key that
            // startComparison needs.
            args.setCancel(true);
            if (isViewMode()) {
                return;
            }
            if (saveGuideData(true)) {
                // A null number gives a null lookup, which ends in the same error notification as
                // a number that is not found.
                Object numberObj = getModel().getValue("number");
                DynamicObject dataComparison =
                    numberObj == null ? null : dataComparisonDomainService.queryByNumber(numberObj.toString());
                if (dataComparison == null) {
                    getView().showErrorNotification(
                        ResManager.loadKDString("数据库中不存在对应的数据比对任务编码！", "CpGuideEditPlugin_22", "hdtc-hrdm-formplugin"));
                    return;
                }
                // The primary key is cast to Long and unboxed, as startComparison takes a long id.
                dataComparisonDomainService.startComparison((Long)dataComparison.getPkValue());
                // Pressing OK in this box reaches confirmCallBack with CALLBACK_BEGIN_COMPARE,
                // which opens the list and closes the wizard.
                getView().showConfirm(
                    ResManager.loadKDString("数据比对任务已经开始执行，请回到数据比对列表查看任务进度。", "CpGuideEditPlugin_1", "hdtc-hrdm-formplugin"),
                    MessageBoxOptions.OK, new ConfirmCallBackListener(CALLBACK_BEGIN_COMPARE, this));
            }
        }
    }

    private boolean isViewMode() {
        // The viewonly custom parameter is read as a String; an absent value or any text other
        // than "true" (case ignored) gives false.
        return Boolean.parseBoolean((String)getView().getFormShowParameter().getCustomParam("viewonly"));
    }

    @Override
    public void registerListener(EventObject event) {
        // Both listeners are added only when the control exists on the form, so a layout without
        // these controls loads without errors.
        super.registerListener(event);
        // 注册字段明细表格的单元格点击事件，动态监听“业务表字段名称”列。
        EntryGrid fieldGrid = getView().getControl(FIELD_ENTRY_ENTITY);
        if (fieldGrid != null) {
            // This plugin is the CellClickListener itself; cellClick filters on the
            // biztblfieldname column.
            fieldGrid.addCellClickListener(this);
        }
        // 为“对应业务实体”F7字段注册取数前事件，用于过滤可选数据范围。
        BasedataEdit corrEntityEdit = getView().getControl(CORRESPONDING_ENTITY);
        if (corrEntityEdit != null) {
            // The method reference limits the correspondingentity F7 to entities already listed in
            // the biz-table entry.
            corrEntityEdit.addBeforeF7SelectListener(this::beforeCorrespondingEntityF7Select);
        }
    }

    // ========== 步骤跳转 ==========

    /**
     * 点击步骤条按钮，goNext
     */
    private void goNext() {
        // Checks run only for the step being left, and each failing check shows its own message
        // and keeps the current step. Step 4 is the last step, so nothing happens there.
        int step = getCurrentStep();
        if (step >= 4) {
            return;
        }
        // 基本信息页的数据校验
        if (step == 1 && isNumberDuplicated()) {
            return;
        }
        // 字段配置页的数据校验
        if (step == 2 && (noCpFieldSelected() || hasCpFieldEmptyBizField() || hasPrimaryKeyEmptyBizField())) {
            return;
        }
        // ensureCpRuleMandatoryRule adds "2" when step 3 opens; this catches a user who removed it
        // before pressing next.
        if (step == 3 && lacksMandatoryRule()) {
            return;
        }
        showStep(step + 1);
    }

    private boolean lacksMandatoryRule() {
        // For example, a cprule of "0,1" has no "2", so the error shows and the step stays at 3;
        // "0,2" passes.
        Object value = getModel().getValue("cprule");
        String str = value == null ? "" : value.toString();
        if (containsMandatoryRule(str)) {
            return false;
        }
        getView().showErrorNotification(ResManager.loadKDString("请勾选“主表缺失时从表自动跳过（不可取消）”后再进行下一步。",
            "CpGuideEditPlugin_23", "hdtc-hrdm-formplugin"));
        return true;
    }

    /**
     * 点击步骤条按钮，goPrevious
     */
    private void goPrevious() {
        int step = getCurrentStep();
        // Step 1 has no previous step; moving back runs no validation, but showStep still reruns
        // the loaders of the target step.
        if (step <= 1) {
            return;
        }
        showStep(step - 1);
    }

    /**
     * 把 step（1-4）转成容器索引，开放指定的容器，其他容器关闭
     */
    private void showStep(int step) {
        // 控制显示对应的步骤容器
        for (int i = 0; i < 4; i++) {
            // Exactly one container is visible: for step 3 the loop shows index 2, "threestep",
            // and hides the other three.
            setVisible(STEP_CONTAINERS[i], i == (step - 1));
        }

        // 向导高亮
        setWizardStep(step);

        // 控制步骤按钮可见性
        boolean isFirst = (step == 1);
        // previousstep is hidden on step 1 and nextstep on step 4. save and begincompare show only
        // on step 4 and never in view mode.
        boolean isLast = (step == 4);
        boolean viewMode = isViewMode();
        setVisible("previousstep", !isFirst);
        setVisible("nextstep", !isLast);
        setVisible("save", isLast && !viewMode);
        setVisible("begincompare", isLast && !viewMode);

        // The order matters. The tree must be copied from the import template first,
        // lockPrimaryKeyField then ticks isfid and iscpfield from uniquestring,
        // correspondingentity is filled before its column is locked, and the tree is expanded and
        // non-field rows locked last. These steps run every time step 2 is entered, but
        // loadEntryEntityFields keeps a tree that already has data.
        if (step == 2) {
            loadEntryEntityFields();
            lockPrimaryKeyField();
            autoFillCorrespondingEntityForNonWide();
            lockCorrespondingEntityColumn();
            expandFieldTreeAndLockNonFieldRows();
        }
        // The mandatory rule is forced in before the user sees step 3, and both multi-select
        // fields are refreshed so the client shows the model values.
        if (step == 3) {
            ensureCpRuleMandatoryRule();
            getView().updateView("cprule");
            getView().updateView("cpmode");
        }
        // The summary is rebuilt on every entry into step 4, so it reflects edits made after
        // earlier visits.
        if (step == 4) {
            buildSummaryData();
        }

        // 缓存当前步骤到 PageCache
        getPageCache().put("cacheCurrentStep", String.valueOf(step));
    }

    /**
     * 从缓存取当前步骤，默认为1
     */
    private int getCurrentStep() {
        String cache = getPageCache().get("cacheCurrentStep");
        // With no cached value, such as before the first showStep, step 1 is assumed; the cached
        // text is always a number written by showStep.
        return cache == null ? 1 : Integer.parseInt(cache);
    }

    /**
     * 设置向导当前步骤（0-based）
     */
    private void setWizardStep(int step) {
        // The wizard control counts steps from 0, so step 4 becomes currentStep 3. When the form
        // has no "guideap" control, only the containers change.
        Wizard guide = getView().getControl("guideap");
        if (guide == null) {
            return;
        }
        Map<String, Object> stepMap = new HashMap<>(4);
        stepMap.put("currentStep", step - 1);
        stepMap.put("currentStatus", "process");
        guide.setWizardCurrentStep(stepMap);
    }

    /**
     * 确认对话框关闭回调。
     * 当用户在对话框中点击“确定”后，跳转到“数据比对”列表页。
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // Only the begincompare confirmation is handled; any other confirm id just reaches the
        // parent class.
        if (CALLBACK_BEGIN_COMPARE.equals(evt.getCallBackId())) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("hrdm_datacomparison");
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // The list opens in a new main tab of the parent view, or of the main view when there
            // is no parent, or from the wizard itself when neither exists.
            IFormView targetView = getView().getParentView();
            if (targetView == null) {
                targetView = getView().getMainView();
            }
            if (targetView != null) {
                targetView.showForm(listShowParameter);
                // sendFormAction passes the target view's pending show-form action to the client
                // within this request, so the list appears even though another view opened it.
                getView().sendFormAction(targetView);
            } else {
                getView().showForm(listShowParameter);
            }
            // The wizard closes after the list is requested, whichever view opened it.
            getView().close();
        }
    }

    // ========== 属性变更监听 ==========

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // inittask rebuilds all selection entries, number runs the duplicate check so the error
        // shows at once, isfid keeps iscpfield in step, and correspondingentity clears the chosen
        // biz field.
        String name = e.getProperty().getName();
        if ("inittask".equals(name)) {
            handleInitTaskChanged();
        } else if ("number".equals(name)) {
            isNumberDuplicated();
        } else if ("isfid".equals(name)) {
            syncCpFieldOnPrimaryKey(e);
        } else if (CORRESPONDING_ENTITY.equals(name)) {
            clearBizFieldOnCorrespondingEntityChanged(e);
        }
    }

    /**
     * Only a change to true is copied, so ticking isfid always ticks iscpfield, while unticking
     * isfid leaves iscpfield as it was. A primary-key row is thus always a compared row.
     */
    private void syncCpFieldOnPrimaryKey(PropertyChangedArgs e) {
        ChangeData[] changes = e.getChangeSet();
        if (changes == null) {
            return;
        }
        for (ChangeData change : changes) {
            if (Boolean.TRUE.equals(change.getNewValue())) {
                getModel().setValue(IS_CP_FIELD, Boolean.TRUE, change.getRowIndex());
            }
        }
    }

    /**
     * Every changed row loses its biztblfieldname and biztblfieldnumber, because a field picked
     * for the old entity does not belong to the new one.
     */
    private void clearBizFieldOnCorrespondingEntityChanged(PropertyChangedArgs e) {
        ChangeData[] changes = e.getChangeSet();
        if (changes == null) {
            return;
        }
        for (ChangeData change : changes) {
            int row = change.getRowIndex();
            getModel().setValue(BIZ_TBL_FIELD_NAME, null, row);
            getModel().setValue(BIZ_TBL_FIELD_NUMBER, null, row);
        }
    }

    private boolean isNumberDuplicated() {
        // Editing an existing record never counts as a duplicate, since that record already owns
        // its number.
        boolean isNew = getView().getFormShowParameter().getCustomParam("pkid") == null;
        if (!isNew) {
            return false;
        }
        Object numberObj = getModel().getValue("number");
        // The number is trimmed before the query, and a blank or missing number is not treated as
        // a duplicate.
        String number = numberObj == null ? null : numberObj.toString().trim();
        if (number == null || number.isEmpty()) {
            return false;
        }
        // Any hrdm_datacomparison row with the same number counts as a duplicate; returning true
        // lets goNext stop on step 1.
        DynamicObject existing = QueryServiceHelper.queryOne("hrdm_datacomparison", "id",
            new QFilter[] {new QFilter("number", "=", number)});
        if (existing != null) {
            getView().showErrorNotification(String.format(
                ResManager.loadKDString("编码【%s】已存在，不允许重复。", "CpGuideEditPlugin_2", "hdtc-hrdm-formplugin"),
                number));
            return true;
        }
        return false;
    }

    private boolean noCpFieldSelected() {
        // An empty or missing tree counts as "none selected" and shows the error.
        DynamicObjectCollection rows = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);
        if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getBoolean(IS_CP_FIELD)) {
                    return false;
                }
            }
        }
        getView().showErrorNotification(
            ResManager.loadKDString("请至少勾选一个对比字段。", "CpGuideEditPlugin_3", "hdtc-hrdm-formplugin"));
        return true;
    }

    private boolean hasCpFieldEmptyBizField() {
        // An empty tree returns false here because noCpFieldSelected has already reported it in
        // goNext.
        DynamicObjectCollection rows = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);
        if (rows == null || rows.isEmpty()) {
            return false;
        }
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            if (row.getBoolean(IS_CP_FIELD)) {
                String fieldName = row.getString(BIZ_TBL_FIELD_NAME);
                String fieldNumber = row.getString(BIZ_TBL_FIELD_NUMBER);
                // A value made only of blanks counts as empty. The message uses a one-based row
                // number, so index 2 is reported as row 3, and only the first offending row is
                // reported.
                if (fieldName == null || fieldName.trim().isEmpty() || fieldNumber == null
                    || fieldNumber.trim().isEmpty()) {
                    getView().showErrorNotification(String.format(
                        ResManager.loadKDString("第%s行已勾选“是否比对字段”，业务表字段名称和业务表字段标识不允许为空。",
                            "CpGuideEditPlugin_4", "hdtc-hrdm-formplugin"),
                        i + 1));
                    return true;
                }
            }
        }
        return false;
    }

    private boolean hasPrimaryKeyEmptyBizField() {
        // Same check as hasCpFieldEmptyBizField, but for rows marked isfid.
        DynamicObjectCollection rows = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);
        if (rows == null || rows.isEmpty()) {
            return false;
        }
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            if (row.getBoolean(IS_FID)) {
                String fieldName = row.getString(BIZ_TBL_FIELD_NAME);
                String fieldNumber = row.getString(BIZ_TBL_FIELD_NUMBER);
                if (fieldName == null || fieldName.trim().isEmpty() || fieldNumber == null
                    || fieldNumber.trim().isEmpty()) {
                    getView().showErrorNotification(String.format(
                        ResManager.loadKDString("第%s行为主键，业务表字段名称和业务表字段标识不允许为空。", "CpGuideEditPlugin_21",
                            "hdtc-hrdm-formplugin"),
                        i + 1));
                    return true;
                }
            }
        }
        return false;
    }

    private void handleInitTaskChanged() {
        // Changing the task discards the mid-table, biz-table and field-tree entries, so all
        // step-2 field mapping is lost. The next entry into step 2 reloads the tree from the new
        // task's template.
        getModel().deleteEntryData("selmidtblentryentity");
        getModel().deleteEntryData("selbiztblentryentity");
        getModel().deleteEntryData(FIELD_ENTRY_ENTITY);

        // 获取选择的初始化任务
        DynamicObject initTaskValue = (DynamicObject)getModel().getValue("inittask");
        fillSelEntryFromInitTask(initTaskValue);
    }

    private void fillSelEntryFromInitTask(DynamicObject initTaskValue) {
        // Nothing is filled when the task cannot be resolved to an implementation item.
        DynamicObject implItem = resolveImplItem(initTaskValue);
        if (implItem == null) {
            return;
        }
        fillSelMidTblEntry(implItem);
        fillSelBizTblEntry(implItem);
    }

    private DynamicObject resolveImplItem(DynamicObject initTaskValue) {
        if (initTaskValue == null) {
            return null;
        }

        // 根据编码从数据库中查询出初始化任务的最新数据
        String taskNumber = initTaskValue.getString("number");
        DynamicObject task = initTaskDomainService.getTaskByNumber(taskNumber);
        if (task == null) {
            return null;
        }

        DynamicObject implItem = task.getDynamicObject("implitemrel");
        if (implItem == null) {
            return null;
        }

        // 重新加载实施项的完整数据
        return BusinessDataServiceHelper.loadSingle(implItem.getPkValue(), "hrdm_implitem");
    }

    private void fillSelMidTblEntry(DynamicObject implItem) {
        // Adds one mid-table row whose importtemp is the item's initimporttemplat; when the item
        // has no template, no row is added.
        DynamicObject midTableConf = implItem.getDynamicObject("initimporttemplat");
        if (midTableConf == null) {
            return;
        }

        DynamicObject entityObj = implItem.getDynamicObject("entityobjscope");
        int row = getModel().createNewEntryRow("selmidtblentryentity");
        getModel().setValue("importtemp", midTableConf.getPkValue(), row);

        // The primary key of entityobjscope serves as the entity number. A missing scope gives
        // null, which is never wide, so the type is "1".
        String bizEntityNumber = entityObj == null ? null : String.valueOf(entityObj.getPkValue());
        // importtemptype is "0" when the scope entity is a configured mainEntity and "1"
        // otherwise.
        getModel().setValue("importtemptype", isWideTableEntity(bizEntityNumber) ? ENTITY_REL_TYPE_MAIN : ENTITY_REL_TYPE_SUB,
            row);
    }

    private void fillSelBizTblEntry(DynamicObject implItem) {
        DynamicObject entityObj = implItem.getDynamicObject("entityobjscope");
        if (entityObj == null) {
            return;
        }

        // For a wide entity, one row is added per configured sub entity and the main entity itself
        // gets no row; e.g. subEntities ["hrpi_employee","Y"] gives rows hrpi_employee with "0"
        // and Y with "1". A non-wide entity gets a single row of its own with "0".
        String bizEntityNumber = String.valueOf(entityObj.getPkValue());
        List<String> subEntities = getSubEntities(bizEntityNumber);
        if (!subEntities.isEmpty()) {
            for (String subEntity : subEntities) {
                int row = getModel().createNewEntryRow("selbiztblentryentity");
                getModel().setValue("entityobjectname", subEntity, row);
                String relType = WIDE_MAIN_TABLE_ENTITY.equals(subEntity)
                    ? ENTITY_REL_TYPE_MAIN
                    : ENTITY_REL_TYPE_SUB;
                getModel().setValue(ENTITY_OBJ_REL_TYPE, relType, row);
            }
        } else {
            int row = getModel().createNewEntryRow("selbiztblentryentity");
            getModel().setValue("entityobjectname", entityObj.getPkValue(), row);
            getModel().setValue(ENTITY_OBJ_REL_TYPE, ENTITY_REL_TYPE_MAIN, row);
        }

    }

    // ========== 向导卡片：保存（hrdm_datacomparison） ==========

    /**
     * 保存向导收集的数据到 hrdm_datacomparison。
     *
     * @param allowUpdateWhenExists true-已存在时允许更新（用于开始比对）；false-新建时编码已存在则阻止保存
     * @return true-保存成功；false-保存失败（含编码重复校验不通过）
     */
    private boolean saveGuideData(boolean allowUpdateWhenExists) {
        // 分录为空时，按初始化任务补齐中间表与业务表分录
        DynamicObjectCollection midRows = getModel().getEntryEntity("selmidtblentryentity");
        // Either entry being empty triggers a refill of both from the current inittask, after
        // clearing them.
        DynamicObjectCollection bizRows = getModel().getEntryEntity("selbiztblentryentity");
        boolean midEmpty = midRows == null || midRows.isEmpty();
        boolean bizEmpty = bizRows == null || bizRows.isEmpty();
        if (midEmpty || bizEmpty) {
            getModel().deleteEntryData("selmidtblentryentity");
            getModel().deleteEntryData("selbiztblentryentity");
            DynamicObject initTaskValue = (DynamicObject)getModel().getValue("inittask");
            fillSelEntryFromInitTask(initTaskValue);
        }

        DynamicObject entity = getModel().getDataEntity();
        // The JSON is built from the form model before the stored record is looked up, so it
        // always reflects what is on screen.
        String json = buildDataJson(entity);
        String number = entity.getString("number");

        // The lookup uses the untrimmed number read from the entity, while isNumberDuplicated
        // trims before querying.
        DynamicObject existing = QueryServiceHelper.queryOne("hrdm_datacomparison", "id",
            new QFilter[] {new QFilter("number", "=", number)});
        boolean isNew = getView().getFormShowParameter().getCustomParam("pkid") == null;

        // Saving is blocked only when the form is new, the number exists and the caller did not
        // allow updates. In edit mode, or for begincompare, the record found by number is updated.
        if (isNew && existing != null && !allowUpdateWhenExists) {
            getView().showErrorNotification(String.format(
                ResManager.loadKDString("编码【%s】已存在，不允许新建相同编码的记录", "CpGuideEditPlugin_5",
                    "hdtc-hrdm-formplugin"),
                number));
            return false;
        }
        DynamicObject dataObj;
        // A new record is created with the current user as creator; an existing one is loaded in
        // full so the save keeps its other fields and entries.
        if (existing == null) {
            dataObj = BusinessDataServiceHelper.newDynamicObject("hrdm_datacomparison");
            dataObj.set("creator", RequestContext.get().getCurrUserId());
        } else {
            dataObj = BusinessDataServiceHelper.loadSingle(existing.get("id"), "hrdm_datacomparison");
        }

        dataObj.set("number", number);
        dataObj.set("name", entity.get("name"));
        // These fixed codes are written on every save, for new and existing records alike.
        dataObj.set("cpstatus", "A");
        dataObj.set("status", "C");
        dataObj.set("enable", "1");
        // configinfo is a big-text field holding the JSON from buildDataJson; loadGuideData parses
        // it back.
        HrdmDynamicObjectUtils.setBigText(dataObj, "configinfo", json);

        DynamicObject initTask = (DynamicObject)getModel().getValue("inittask");
        if (initTask != null) {
            dataObj.set("inittask", initTask.getPkValue());
        }

        // entityobjscope is taken from the selected import template's entityobjscope, not from the
        // biz-table entry.
        Object bizEntityObjId = getBizEntityObjectPkId();
        if (bizEntityObjId != null) {
            dataObj.set("entityobjscope", bizEntityObjId);
        }

        // mediatetable holds the primary key of the first mid-table row's import template.
        Object midTablePk = getSelectedMidTablePk();
        if (midTablePk != null) {
            dataObj.set("mediatetable", midTablePk);
        }

        // The saved tree entry is cleared and rewritten from the form tree with new ids.
        fillEntryEntity(dataObj);

        OperationResult result =
            OperationServiceHelper.executeOperate("save", "hrdm_datacomparison", new DynamicObject[] {dataObj},
                OperateOption.create());
        // A failed operation shows the platform's result and returns false, so begincompare does
        // not start a comparison.
        if (!result.isSuccess()) {
            getView().showOperationResult(result);
            return false;
        }
        return true;
    }

    // ========== 向导卡片：编辑回填（hrdm_datacomparison） ==========

    /**
     * 编辑时从保存的实体及其配置 JSON 中读取并回填表头与分录数据。
     */
    private void loadGuideData(Object pkId) {
        // When no record is found for pkid, nothing is filled and the form stays as bound.
        DynamicObject dataObj = BusinessDataServiceHelper.loadSingle(pkId, "hrdm_datacomparison");
        if (dataObj == null) {
            return;
        }

        String json = HrdmDynamicObjectUtils.getBigText(dataObj, "configinfo");
        // An empty configinfo gives a null root, so only the base fields and the tree from the
        // record are restored.
        JSONObject root = json == null || json.isEmpty() ? null : JSONObject.parseObject(json);

        // number/name：只有基础实体字段为空时才用 JSON 补齐
        String number = dataObj.getString("number");
        if (number == null || number.isEmpty()) {
            Object jsonNumber = root == null ? null : root.get("number");
            number = jsonNumber == null ? null : String.valueOf(jsonNumber);
        }
        if (number != null && !number.isEmpty()) {
            getModel().setValue("number", number);
        }
        Object name = dataObj.get("name");
        if (name == null && root != null) {
            name = root.get("name");
        }
        if (name != null) {
            getModel().setValue("name", name);
        }

        // inittask is set by primary key, from the record first and from JSON otherwise.
        DynamicObject initTask = dataObj.getDynamicObject("inittask");
        if (initTask != null) {
            getModel().setValue("inittask", initTask.getPkValue());
        } else if (root != null) {
            Object taskPk = root.get("inittask");
            if (taskPk != null) {
                getModel().setValue("inittask", taskPk);
            }
        }

        if (root != null) {
            // Other header fields come only from JSON, and only when their key is present.
            for (String key : HEAD_FIELDS) {
                if ("number".equals(key) || "name".equals(key) || "inittask".equals(key)) {
                    continue;
                }
                Object value = root.get(key);
                if (value != null) {
                    if ("cptype".equals(key) || "cpmode".equals(key) || "cprule".equals(key)) {
                        // The stored text of the three multi-select fields has its "|" separators
                        // turned back into commas, e.g. "0|2" becomes "0,2", before it is set on
                        // the model.
                        value = value.toString().replace("|", ",");
                    }
                    getModel().setValue(key, value);
                }
            }

            for (Map.Entry<String, String[]> entry : ENTRY_FIELDS.entrySet()) {
                String entryKey = entry.getKey();
                // The biz-table entry is skipped because the JSON keeps only an array of ids for
                // it; it is rebuilt from the init task below.
                if ("selbiztblentryentity".equals(entryKey)) {
                    continue;
                }
                JSONArray rows;
                // buildDataJson flattens the first mid-table row into the root, so a root
                // containing "importtemp" is read as that single row. A nested object under the
                // entry key is also accepted.
                if ("selmidtblentryentity".equals(entryKey)) {
                    rows = new JSONArray();
                    Object legacy = root.get(entryKey);
                    if (legacy instanceof JSONObject) {
                        rows.add(legacy);
                    } else if (root.containsKey("importtemp")) {
                        rows.add(root);
                    }
                } else {
                    // Other entries accept either a single object or an array of row objects under
                    // their key.
                    Object entryValue = root.get(entryKey);
                    if (entryValue instanceof JSONObject) {
                        rows = new JSONArray();
                        rows.add(entryValue);
                    } else {
                        rows = root.getJSONArray(entryKey);
                    }
                }
                // An entry with no saved rows keeps whatever it already holds; otherwise it is
                // cleared and rebuilt row by row.
                if (rows == null || rows.isEmpty()) {
                    continue;
                }
                getModel().deleteEntryData(entryKey);
                for (int i = 0; i < rows.size(); i++) {
                    JSONObject rowJson = rows.getJSONObject(i);
                    if (rowJson == null) {
                        continue;
                    }
                    int row = getModel().createNewEntryRow(entryKey);
                    // Only the fields listed for the entry in ENTRY_FIELDS are read, and null
                    // values are left unset.
                    for (String field : entry.getValue()) {
                        Object value = rowJson.get(field);
                        if (value != null) {
                            getModel().setValue(field, value, row);
                        }
                    }
                }
            }
        }

        DynamicObjectCollection bizRows = getModel().getEntryEntity("selbiztblentryentity");
        // With no biz rows restored, they are derived again from the task's implementation item,
        // as on a task change.
        if (bizRows == null || bizRows.isEmpty()) {
            DynamicObject bizInitTask = (DynamicObject)getModel().getValue("inittask");
            DynamicObject bizImplItem = resolveImplItem(bizInitTask);
            if (bizImplItem != null) {
                fillSelBizTblEntry(bizImplItem);
            }
        }

        // The field tree comes from the record's own entry rows, not from the JSON, and replaces
        // any tree rows set above.
        loadEntryEntityFromDataObj(dataObj);

        // Every header field and entry grid is refreshed so the client shows values set during
        // binding.
        for (String key : HEAD_FIELDS) {
            getView().updateView(key);
        }
        for (String entryKey : ENTRY_FIELDS.keySet()) {
            getView().updateView(entryKey);
        }
    }

    // ========== 组装 JSON ==========

    private String buildDataJson(DynamicObject entity) {
        // The ordered JSONObject keeps keys in insertion order, so the stored text follows
        // HEAD_FIELDS and then ENTRY_FIELDS.
        JSONObject root = new JSONObject(true);

        for (String key : HEAD_FIELDS) {
            // number, name and inittask are kept as real fields on the record, so they are left
            // out of the JSON.
            if ("number".equals(key) || "name".equals(key) || "inittask".equals(key)) {
                continue;
            }
            Object headValue = getValue(entity, key);
            if (("cptype".equals(key) || "cpmode".equals(key) || "cprule".equals(key)) && headValue != null) {
                // cprule always gets "2" merged in before conversion whenever it has a value, so a
                // stored non-null cprule includes the mandatory rule.
                if ("cprule".equals(key)) {
                    headValue = mergeMandatoryRule(headValue.toString());
                }
                headValue = FormUtils.formatConversion(headValue.toString());
            }
            root.put(key, headValue);
        }

        for (Map.Entry<String, String[]> entry : ENTRY_FIELDS.entrySet()) {
            String entryKey = entry.getKey();
            // The summary entry and the field tree are not stored in the JSON; the tree is saved
            // as real entry rows by fillEntryEntity.
            if ("configentryentity".equals(entryKey)) {
                continue;
            }
            if ("treeentryentity".equals(entryKey)) {
                continue;
            }

            DynamicObjectCollection rowColl = getModel().getEntryEntity(entryKey);
            if ("selbiztblentryentity".equals(entryKey)) {
                // The biz-table entry is stored as an array of entity ids built by
                // buildBizTblEntryArray.
                root.put(entryKey, buildBizTblEntryArray(rowColl));
                continue;
            }

            JSONArray rows = new JSONArray();
            if (rowColl != null) {
                for (DynamicObject row : rowColl) {
                    JSONObject rowJson = new JSONObject(true);
                    for (String field : entry.getValue()) {
                        // getValue stores references as primary keys and skips keys the row type
                        // does not define.
                        rowJson.put(field, getValue(row, field));
                    }
                    if ("selmidtblentryentity".equals(entryKey)) {
                        fillMidTableReplaceFields(row, rowJson);
                    }
                    rows.add(rowJson);
                }
            }

            // The mid-table rows are not stored as an array: the first row's fields, including
            // uniquestring and groupfield, become top-level keys of the root, and later rows are
            // dropped.
            if ("selmidtblentryentity".equals(entryKey)) {
                if (!rows.isEmpty()) {
                    root.putAll(rows.getJSONObject(0));
                }
                continue;
            }
            root.put(entryKey, rows);
        }

        return root.toJSONString();
    }

    private JSONArray buildBizTblEntryArray(DynamicObjectCollection rowColl) {
        JSONArray array = new JSONArray();
        if (rowColl == null || rowColl.isEmpty()) {
            return array;
        }

        // Wideness is decided from the template's scope entity, via getSelectedBizEntityNumber.
        boolean wideMediate = isWideTableEntity(getSelectedBizEntityNumber());
        DynamicObject mainRow = null;
        List<DynamicObject> otherRows = new ArrayList<>(rowColl.size());
        for (DynamicObject row : rowColl) {
            DynamicObject entityObj = row.getDynamicObject("entityobjectname");
            String entityNumber = entityObj == null ? null : String.valueOf(entityObj.getPkValue());
            // When wide, the first hrpi_employee row is put at the front and every other row keeps
            // its order; e.g. rows [Y, hrpi_employee, Z] give [id of hrpi_employee, id of Y, id of
            // Z]. When not wide, the order stays as shown.
            if (wideMediate && mainRow == null && WIDE_MAIN_TABLE_ENTITY.equals(entityNumber)) {
                mainRow = row;
                continue;
            }
            otherRows.add(row);
        }

        if (mainRow != null) {
            array.add(getBizEntityObjectId(mainRow));
        }
        for (DynamicObject row : otherRows) {
            array.add(getBizEntityObjectId(row));
        }
        return array;
    }

    private String getSelectedMediateTableNumber() {
        // Returns the first mid-table template's intermediatetable, or the template number when
        // that is empty.
        DynamicObjectCollection midRows = getModel().getEntryEntity("selmidtblentryentity");
        if (midRows == null || midRows.isEmpty()) {
            return null;
        }

        DynamicObject importTemp = midRows.get(0).getDynamicObject("importtemp");
        if (importTemp == null) {
            return null;
        }

        String number = importTemp.getString("intermediatetable");
        return number == null || number.isEmpty() ? importTemp.getString("number") : number;
    }

    private void fillMidTableReplaceFields(DynamicObject row, JSONObject rowJson) {
        DynamicObject importTemp = row.getDynamicObject("importtemp");
        if (importTemp == null) {
            return;
        }

        // The full template is loaded by its own entity type because the F7 reference may not
        // carry uniquestring and groupfield.
        DynamicObject full =
            BusinessDataServiceHelper.loadSingle(importTemp.getPkValue(), importTemp.getDataEntityType().getName());
        if (full == null) {
            return;
        }

        String uniqueString = full.getString("uniquestring");
        String groupField = full.getString("groupfield");
        // Both values pass through FormUtils.formatConversion, the same conversion used for the
        // multi-select header fields; null values stay null.
        rowJson.put("uniquestring", uniqueString == null ? null : FormUtils.formatConversion(uniqueString));
        rowJson.put("groupfield", groupField == null ? null : FormUtils.formatConversion(groupField));
    }

    private Object getBizEntityObjectId(DynamicObject row) {
        return getEntityObjectId(row.getDynamicObject("entityobjectname"));
    }

    /**
     * Reloads the referenced entity by its own type and returns its "id" property. When the load
     * fails or id is null, the reference's primary key is returned instead; a null reference gives
     * null.
     */
    private Object getEntityObjectId(DynamicObject entityObj) {
        if (entityObj == null) {
            return null;
        }

        DynamicObject full =
            BusinessDataServiceHelper.loadSingle(entityObj.getPkValue(), entityObj.getDataEntityType().getName());
        if (full != null) {
            Object id = full.get("id");
            if (id != null) {
                return id;
            }
        }
        return entityObj.getPkValue();
    }

    private void fillEntryEntity(DynamicObject dataObj) {
        // The record's tree is cleared first, so it always mirrors the form tree, and an empty
        // form tree saves an empty entry.
        DynamicObjectCollection targetRows = dataObj.getDynamicObjectCollection(FIELD_ENTRY_ENTITY);
        targetRows.clear();

        DynamicObjectCollection srcRows = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);
        if (srcRows == null || srcRows.isEmpty()) {
            return;
        }

        copyTreeEntry(srcRows, targetRows, (s, d) -> {
            d.set(IS_FID, s.getBoolean(IS_FID));
            d.set(IS_CP_FIELD, s.getBoolean(IS_CP_FIELD));
            d.set(ENTITY_NAME, s.get(ENTITY_NAME));
            d.set(ENTITY_NUMBER, s.get(ENTITY_NUMBER));
            d.set(NUMBER_ALIAS, s.get(NUMBER_ALIAS));
            d.set(IS_FIELD, s.getBoolean(IS_FIELD));
            d.set(IMPORT_PROP, s.get(IMPORT_PROP));
            d.set(IS_MUST_INPUT, s.getBoolean(IS_MUST_INPUT));
            d.set(IS_BASE_DATA, s.getBoolean(IS_BASE_DATA));
            d.set(IS_TABLE_HEAD, s.getBoolean(IS_TABLE_HEAD));
            d.set(BIZ_TBL_FIELD_NAME, s.get(BIZ_TBL_FIELD_NAME));
            d.set(BIZ_TBL_FIELD_NUMBER, s.get(BIZ_TBL_FIELD_NUMBER));
            // The corresponding entity is stored as the id from getEntityObjectId and left unset
            // when there is no reference.
            Object entityId = getEntityObjectId(s.getDynamicObject(CORRESPONDING_ENTITY));
            if (entityId != null) {
                d.set(CORRESPONDING_ENTITY, entityId);
            }
        });
    }

    private void loadEntryEntityFromDataObj(DynamicObject dataObj) {
        // An empty saved tree leaves the form tree as it is, so step 2 can still copy it from the
        // import template.
        DynamicObjectCollection srcRows = dataObj.getDynamicObjectCollection(FIELD_ENTRY_ENTITY);
        if (srcRows == null || srcRows.isEmpty()) {
            return;
        }

        getModel().deleteEntryData(FIELD_ENTRY_ENTITY);
        DynamicObjectCollection destTree = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);
        copyTreeEntry(srcRows, destTree, (s, d) -> {
            d.set(IS_FID, s.getBoolean(IS_FID));
            d.set(IS_CP_FIELD, s.getBoolean(IS_CP_FIELD));
            d.set(ENTITY_NAME, s.get(ENTITY_NAME));
            d.set(ENTITY_NUMBER, s.get(ENTITY_NUMBER));
            d.set(NUMBER_ALIAS, s.get(NUMBER_ALIAS));
            d.set(IS_FIELD, s.getBoolean(IS_FIELD));
            d.set(IMPORT_PROP, s.get(IMPORT_PROP));
            d.set(IS_MUST_INPUT, s.getBoolean(IS_MUST_INPUT));
            d.set(IS_BASE_DATA, s.getBoolean(IS_BASE_DATA));
            d.set(IS_TABLE_HEAD, s.getBoolean(IS_TABLE_HEAD));
            d.set(BIZ_TBL_FIELD_NAME, s.get(BIZ_TBL_FIELD_NAME));
            d.set(BIZ_TBL_FIELD_NUMBER, s.get(BIZ_TBL_FIELD_NUMBER));
            d.set(CORRESPONDING_ENTITY, s.get(CORRESPONDING_ENTITY));
        });
        // Rows were added to the collection directly, not through createNewEntryRow, so the entry
        // cache must be updated before the view is refreshed.
        getModel().updateEntryCache(destTree);
        getView().updateView(FIELD_ENTRY_ENTITY);
    }

    private boolean isWideTableEntity(String entityNumber) {
        // Uses the same base-config lookup as getSubEntities, so "wide" means "listed as a
        // mainEntity".
        return getMainEntityConfig(entityNumber) != null;
    }

    private JSONObject getMainEntityConfig(String mainEntityNumber) {
        if (mainEntityNumber == null || mainEntityNumber.isEmpty()) {
            return null;
        }

        // The base config is read and parsed on every call; a missing or empty config makes every
        // entity non-wide.
        String config = BaseConfigServiceHelper.get("datacp.special.entity");
        if (config == null || config.isEmpty()) {
            return null;
        }

        JSONObject configObj = JSONObject.parseObject(config);
        JSONArray mainEntities = configObj.getJSONArray(CONFIG_MAIN_ENTITIES);
        if (mainEntities == null || mainEntities.isEmpty()) {
            return null;
        }

        // The first item whose mainEntity equals the number wins; items without a match give null.
        for (int i = 0; i < mainEntities.size(); i++) {
            JSONObject item = mainEntities.getJSONObject(i);
            if (item != null && mainEntityNumber.equals(item.getString(CONFIG_MAIN_ENTITY))) {
                return item;
            }
        }
        return null;
    }

    private List<String> getSubEntities(String mainEntityNumber) {
        JSONObject config = getMainEntityConfig(mainEntityNumber);
        if (config == null) {
            return Collections.emptyList();
        }

        // Blank or null sub entity names are dropped, so a config of ["A","",null] yields ["A"].
        JSONArray subEntities = config.getJSONArray("subEntities");
        if (subEntities == null || subEntities.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> result = new ArrayList<>(subEntities.size());
        for (int i = 0; i < subEntities.size(); i++) {
            String sub = subEntities.getString(i);
            if (sub != null && !sub.isEmpty()) {
                result.add(sub);
            }
        }
        return result;
    }

    private Object getValue(DynamicObject obj, String key) {
        // Keys that the object's type does not define give null instead of failing, so HEAD_FIELDS
        // and entry field lists may name fields absent from a type.
        if (!obj.getDataEntityType().getProperties().containsKey(key)) {
            return null;
        }
        Object value = obj.get(key);
        return value instanceof DynamicObject ? ((DynamicObject)value).getPkValue() : value;
    }

    // ========== 第四步：配置确认 ==========

    private void buildSummaryData() {
        // The summary grid is cleared and rebuilt each time. Type, mid table, biz table and mode
        // rows always appear; the rule and field-config rows only when their text is non-empty.
        getModel().deleteEntryData("configentryentity");
        addSummaryRow(ResManager.loadKDString("比对类型", "CpGuideEditPlugin_6", "hdtc-hrdm-formplugin"),
            getCpTypeText());
        addSummaryRow(ResManager.loadKDString("中间表配置", "CpGuideEditPlugin_7", "hdtc-hrdm-formplugin"),
            getMidTableText());
        addSummaryRow(ResManager.loadKDString("业务表", "CpGuideEditPlugin_8", "hdtc-hrdm-formplugin"),
            getBizTableText());
        addSummaryRow(ResManager.loadKDString("比对模式", "CpGuideEditPlugin_9", "hdtc-hrdm-formplugin"),
            getCpModeText());
        String ruleText = getCpRuleText();
        if (!ruleText.isEmpty()) {
            addSummaryRow(ResManager.loadKDString("比对规则", "CpGuideEditPlugin_10", "hdtc-hrdm-formplugin"),
                ruleText);
        }
        String fieldConfigText = buildFieldConfigText();
        if (!fieldConfigText.isEmpty()) {
            addSummaryRow(ResManager.loadKDString("字段配置", "CpGuideEditPlugin_11", "hdtc-hrdm-formplugin"),
                fieldConfigText);
        }
    }

    private void addSummaryRow(String item, String value) {
        // A null value becomes an empty cell.
        if (value == null) {
            value = "";
        }
        int row = getModel().createNewEntryRow("configentryentity");
        getModel().setValue("configitem", item, row);
        getModel().setValue("configvalue", value, row);
    }

    private String getCpTypeText() {
        String value = (String)getModel().getValue("cptype");
        // Only cptype "1" has display text; any other value is shown as stored, and null as empty.
        if ("1".equals(value)) {
            return ResManager.loadKDString("基于迁移任务比对", "CpGuideEditPlugin_12", "hdtc-hrdm-formplugin");
        }
        return value == null ? "" : value;
    }

    private String getMidTableText() {
        DynamicObjectCollection rows = getModel().getEntryEntity("selmidtblentryentity");
        if (rows == null || rows.isEmpty()) {
            return "";
        }
        // Template names are joined with the full-width separator "；"; a row without a template
        // adds an empty name.
        StringBuilder sb = new StringBuilder();
        for (DynamicObject row : rows) {
            DynamicObject temp = row.getDynamicObject("importtemp");
            String name = temp == null ? "" : temp.getString("name");
            if (sb.length() > 0) {
                sb.append("；");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    private String getBizTableText() {
        DynamicObjectCollection rows = getModel().getEntryEntity("selbiztblentryentity");
        if (rows == null || rows.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (DynamicObject row : rows) {
            DynamicObject entityObj = row.getDynamicObject("entityobjectname");
            String name = entityObj == null ? "" : entityObj.getString("name");
            // Entity names are joined the same way, in row order.
            if (sb.length() > 0) {
                sb.append("；");
            }
            sb.append(name);
        }
        return sb.toString();
    }

    private String getCpModeText() {
        Object value = getModel().getValue("cpmode");
        if (value == null) {
            return "";
        }
        // Comma-separated items are mapped one by one, "0" to its text and anything else shown as
        // stored; e.g. "0,5" becomes "全量比对；5".
        String[] items = value.toString().split(",");
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() > 0) {
                sb.append("；");
            }
            item = item.trim();
            if ("0".equals(item)) {
                sb.append(ResManager.loadKDString("全量比对", "CpGuideEditPlugin_13", "hdtc-hrdm-formplugin"));
            } else {
                sb.append(item);
            }
        }
        return sb.toString();
    }

    private String getCpRuleText() {
        Object value = getModel().getValue("cprule");
        if (value == null) {
            return "";
        }
        // e.g. "0,2" becomes "NULL与空字符串等价；主表缺失时从表自动跳过"; unknown codes are shown as stored.
        String[] items = value.toString().split(",");
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() > 0) {
                sb.append("；");
            }
            item = item.trim();
            if ("0".equals(item)) {
                sb.append(ResManager.loadKDString("NULL与空字符串等价", "CpGuideEditPlugin_14",
                    "hdtc-hrdm-formplugin"));
            } else if ("1".equals(item)) {
                sb.append(ResManager.loadKDString("字符串自动去首尾空格", "CpGuideEditPlugin_15",
                    "hdtc-hrdm-formplugin"));
            } else if ("2".equals(item)) {
                sb.append(ResManager.loadKDString("主表缺失时从表自动跳过", "CpGuideEditPlugin_16",
                    "hdtc-hrdm-formplugin"));
            } else {
                sb.append(item);
            }
        }
        return sb.toString();
    }

    private String getMessageRecipientText() {
        DynamicObject value = (DynamicObject)getModel().getValue("messagerecipient");
        return value == null ? "" : value.getString("name");
    }

    private String buildFieldConfigText() {
        DynamicObjectCollection fieldRows = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);
        if (fieldRows == null || fieldRows.isEmpty()) {
            return "";
        }

        StringBuilder allBuilder = new StringBuilder();
        // Only rows that are fields and are compared are listed, as "entityname->biztblfieldname",
        // with a key marker after isfid rows; e.g. A (isfid) mapped to X and B mapped to Y give
        // "A->X[主键]；B->Y".
        for (DynamicObject row : fieldRows) {
            if (!row.getBoolean(IS_FIELD)) {
                continue;
            }
            if (!Boolean.TRUE.equals(row.getBoolean(IS_CP_FIELD))) {// 非比对字段跳过
                continue;
            }

            String midField = row.getString(ENTITY_NAME);
            String bizField = row.getString(BIZ_TBL_FIELD_NAME);
            boolean isFid = Boolean.TRUE.equals(row.getBoolean(IS_FID));
            midField = midField == null ? "" : midField;
            bizField = bizField == null ? "" : bizField;

            if (allBuilder.length() > 0) {
                allBuilder.append("；");
            }
            allBuilder.append(midField).append("->").append(bizField);
            if (isFid) {
                allBuilder.append(ResManager.loadKDString("[主键]", "CpGuideEditPlugin_17", "hdtc-hrdm-formplugin"));
            }
        }

        return allBuilder.toString();
    }

    /**
     * 从导入模板拷贝字段明细（treeentryentity）到当前字段明细分录，已有数据时跳过。
     * 不复制任何比对相关字段（含 isfid/iscpfield 及业务表字段）。
     */
    private void loadEntryEntityFields() {
        DynamicObjectCollection destTree = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);
        // Any row with an entitynumber counts as loaded, so a tree restored from a saved record or
        // copied earlier is never overwritten on later entries into step 2.
        if (hasLoadedTreeData(destTree)) {
            return;
        }

        DynamicObjectCollection midRows = getModel().getEntryEntity("selmidtblentryentity");
        if (midRows == null || midRows.isEmpty()) {
            return;
        }

        // The tree comes from the first mid-table row's template only.
        DynamicObject importTempRef = midRows.get(0).getDynamicObject("importtemp");
        if (importTempRef == null) {
            return;
        }

        DynamicObject importTemp =
            BusinessDataServiceHelper.loadSingle(importTempRef.getPkValue(), "hrdm_importtemp");
        if (importTemp == null) {
            return;
        }

        DynamicObjectCollection srcTree = importTemp.getDynamicObjectCollection(FIELD_ENTRY_ENTITY);
        if (srcTree == null || srcTree.isEmpty()) {
            return;
        }

        // Clearing first removes leftover rows without an entitynumber before the copy.
        getModel().deleteEntryData(FIELD_ENTRY_ENTITY);
        destTree = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);

        // isfid, iscpfield, the biz-table fields and correspondingentity are not copied, so they
        // start empty and are filled by the later step-2 loaders or by the user.
        copyTreeEntry(srcTree, destTree, (s, d) -> {
            d.set(ENTITY_NAME, s.get(ENTITY_NAME));
            d.set(ENTITY_NUMBER, s.get(ENTITY_NUMBER));
            d.set(NUMBER_ALIAS, s.get(NUMBER_ALIAS));
            d.set(IS_FIELD, s.getBoolean(IS_FIELD));
            d.set(IMPORT_PROP, s.get(IMPORT_PROP));
            d.set(IS_MUST_INPUT, s.getBoolean(IS_MUST_INPUT));
            d.set(IS_BASE_DATA, s.getBoolean(IS_BASE_DATA));
            d.set(IS_TABLE_HEAD, s.getBoolean(IS_TABLE_HEAD));
        });
        getModel().updateEntryCache(destTree);
        getView().updateView(FIELD_ENTRY_ENTITY);
    }

    /**
     * 展开字段明细树，并将非字段节点（非实体字段）行禁用。
     */
    private void expandFieldTreeAndLockNonFieldRows() {
        TreeEntryGrid grid = getControl("treeentryentity");
        if (grid != null) {
            // The tree is shown expanded so every field row can be edited without opening parents.
            grid.setCollapse(false);
        }

        DynamicObjectCollection rows = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);
        if (rows == null || rows.isEmpty()) {
            return;
        }

        for (int i = 0; i < rows.size(); i++) {
            // entityname and entitynumber come from the template and are locked on every row;
            // non-field rows also lock every column in NON_FIELD_LOCK_COLUMNS.
            getView().setEnable(false, i, new String[] {ENTITY_NAME, ENTITY_NUMBER});
            if (!rows.get(i).getBoolean(IS_FIELD)) {
                getView().setEnable(false, i, NON_FIELD_LOCK_COLUMNS);
            }
        }
    }

    private boolean hasLoadedTreeData(DynamicObjectCollection tree) {
        // Returns false for an empty tree or one whose rows all lack an entitynumber.
        if (tree == null || tree.isEmpty()) {
            return false;
        }
        for (DynamicObject row : tree) {
            String entityNumber = row.getString(ENTITY_NUMBER);
            if (entityNumber != null && !entityNumber.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 复制树形分录，生成新 id 并保留原 pid 父子关系。
     *
     * @param src         源分录集合
     * @param dest        目标分录集合（调用方负责 clear 或复用）
     * @param fieldCopier 每行除 id/pid 外其它字段的复制逻辑
     */
    private void copyTreeEntry(DynamicObjectCollection src, DynamicObjectCollection dest,
        BiConsumer<DynamicObject, DynamicObject> fieldCopier) {
        // Parents must come before their children in src. A row whose parent id has not been seen
        // yet gets pid 0 and becomes a root. For example, source ids 10 (pid 0) and 11 (pid 10)
        // become new ids n1 and n2, with n2's pid set to n1.
        DynamicObjectType type = dest.getDynamicObjectType();
        Map<Long, Long> idMap = new HashMap<>();
        for (DynamicObject s : src) {
            DynamicObject d = new DynamicObject(type);
            // Each new row gets a fresh id from the ORM for the target type, so the copy never
            // shares ids with the source rows.
            long newId = ORM.create().genLongId(type);
            d.set("id", newId);
            idMap.put(s.getLong("id"), newId);
            long pid = s.getLong(PID);
            d.set(PID, pid == 0L ? 0L : idMap.getOrDefault(pid, 0L));
            fieldCopier.accept(s, d);
            dest.add(d);
        }
    }

    /**
     * 校验并确保 cprule 包含“主表缺失时从表自动跳过（不可取消）”。
     */
    private void ensureCpRuleMandatoryRule() {
        Object value = getModel().getValue("cprule");
        String str = value == null ? "" : value.toString();
        // Already containing "2" leaves the value and its order untouched.
        if (containsMandatoryRule(str)) {
            return;
        }
        // The merged value is written back to the model and the view is refreshed so the checkbox
        // shows as ticked.
        String newValue = mergeMandatoryRule(str);
        getModel().setValue("cprule", newValue);
        getView().updateView("cprule");
    }

    private boolean containsMandatoryRule(String raw) {
        if (raw == null) {
            return false;
        }
        // Each comma-separated item is trimmed and compared exactly, so "0, 2" matches and "12"
        // does not.
        for (String s : raw.split(",")) {
            if (CP_RULE_MANDATORY.equals(s.trim())) {
                return true;
            }
        }
        return false;
    }

    private String mergeMandatoryRule(String raw) {
        // 保序去重，把 "2" 追加到末尾（不存在时）
        Set<String> rules = new LinkedHashSet<>();
        for (String s : (raw == null ? "" : raw).split(",")) {
            String trim = s.trim();
            if (!trim.isEmpty()) {
                rules.add(trim);
            }
        }
        rules.add(CP_RULE_MANDATORY);
        return String.join(",", rules);
    }

    /**
     * 非宽表场景下，自动为所有字段设置对应业务实体（取业务实体表子实体第一行）。
     * 已有值则不覆盖，保留用户手动填写内容。
     */
    private void autoFillCorrespondingEntityForNonWide() {
        // Wide entities have several biz entities to choose from, so only non-wide forms are
        // filled automatically.
        if (isWideTableEntity(getSelectedBizEntityNumber())) {
            return;
        }
        DynamicObjectCollection bizRows = getModel().getEntryEntity("selbiztblentryentity");
        if (bizRows == null || bizRows.isEmpty()) {
            return;
        }
        // The first biz-table row's entity is used; in the non-wide case fillSelBizTblEntry adds
        // exactly one row.
        DynamicObject entityObj = bizRows.get(0).getDynamicObject("entityobjectname");
        if (entityObj == null || entityObj.getPkValue() == null) {
            return;
        }
        Object entityPk = entityObj.getPkValue();
        DynamicObjectCollection rows = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);
        if (rows == null || rows.isEmpty()) {
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            // Only field rows whose correspondingentity is still empty are filled, so values
            // already set stay as they are.
            if (row.getBoolean(IS_FIELD) && row.getDynamicObject(CORRESPONDING_ENTITY) == null) {
                getModel().setValue(CORRESPONDING_ENTITY, entityPk, i);
            }
        }
    }

    /**
     * 根据业务实体是否为宽表决定“对应业务实体”列是否可编辑。
     * 宽表：用户自行选择，保持可编辑；非宽表：已由 autoFillCorrespondingEntityForNonWide 填充，锁定不可编辑。
     */
    private void lockCorrespondingEntityColumn() {
        if (isWideTableEntity(getSelectedBizEntityNumber())) {
            return;
        }
        // With no tree rows there are no cells to lock, so the whole correspondingentity control
        // is disabled instead.
        int rowCount = getModel().getEntryRowCount(FIELD_ENTRY_ENTITY);
        if (rowCount <= 0) {
            getView().setEnable(false, CORRESPONDING_ENTITY);
            return;
        }
        // 禁用所有字段行的“对应业务实体”单元格。
        for (int i = 0; i < rowCount; i++) {
            getView().setEnable(false, i, new String[] {CORRESPONDING_ENTITY});
        }
    }

    /**
     * “对应业务实体”F7 取数前事件。
     * 仅允许选择业务表分录中已有的业务实体。
     */
    private void beforeCorrespondingEntityF7Select(BeforeF7SelectEvent evt) {
        Set<Object> bizEntityNumbers = getSelectedBizEntityNumbers();
        // With no biz-table rows no filter is added, so the F7 shows every entity.
        if (bizEntityNumbers.isEmpty()) {
            return;
        }
        // The primary keys collected from the biz-table rows are matched against the F7's "number"
        // field.
        evt.addCustomQFilter(new QFilter("number", "in", bizEntityNumbers));
    }

    private Set<Object> getSelectedBizEntityNumbers() {
        // A LinkedHashSet drops repeated entities while keeping row order.
        Set<Object> numbers = new LinkedHashSet<>();
        DynamicObjectCollection bizRows = getModel().getEntryEntity("selbiztblentryentity");
        if (bizRows == null || bizRows.isEmpty()) {
            return numbers;
        }
        for (DynamicObject row : bizRows) {
            DynamicObject entityObj = row.getDynamicObject("entityobjectname");
            if (entityObj != null && entityObj.getPkValue() != null) {
                numbers.add(entityObj.getPkValue());
            }
        }
        return numbers;
    }

    /**
     * 锁定主键字段：
     * - 导入模板唯一性字段（uniquestring）包含的字段别名所对应的字段行，自动勾选“是否主键”和“是否比对字段”；
     * - 所有字段行的“是否主键”始终设为不可编辑。
     */
    private void lockPrimaryKeyField() {
        DynamicObjectCollection rows = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);
        if (rows == null || rows.isEmpty()) {
            return;
        }
        // The set is built once per call from the first mid-table template's uniquestring.
        Set<String> uniqueAliasSet = getUniqueFieldAliasSet();
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            // 若别名命中唯一性字段，则同时勾选“是否主键”和“是否比对字段”。
            if (row.getBoolean(IS_FIELD) && !uniqueAliasSet.isEmpty()
                && uniqueAliasSet.contains(row.getString(NUMBER_ALIAS))) {
                getModel().setValue(IS_FID, Boolean.TRUE, i);
                getModel().setValue(IS_CP_FIELD, Boolean.TRUE, i);
            }
            // 始终禁用“是否主键”，避免用户误改。
            getView().setEnable(false, i, new String[] {IS_FID});
        }
    }

    private Set<String> getUniqueFieldAliasSet() {
        Set<String> aliasSet = new HashSet<>();
        DynamicObjectCollection midRows = getModel().getEntryEntity("selmidtblentryentity");
        if (midRows == null || midRows.isEmpty()) {
            return aliasSet;
        }

        DynamicObject importTempRef = midRows.get(0).getDynamicObject("importtemp");
        if (importTempRef == null) {
            return aliasSet;
        }

        String uniqueString = null;
        // Reading uniquestring from the F7 reference may throw when the reference lacks that
        // property; the exception is dropped and the template is loaded instead.
        try {
            uniqueString = importTempRef.getString("uniquestring");
        } catch (Exception ignored) {
            // F7 字段未包含 uniquestring 时回查导入模板。
        }

        if ((uniqueString == null || uniqueString.isEmpty())) {
            // When the reference has no primary key, its "id" property is tried before giving up.
            Object pk = importTempRef.getPkValue();
            if (pk == null) {
                pk = importTempRef.get("id");
            }
            if (pk != null) {
                DynamicObject importTemp = BusinessDataServiceHelper.loadSingle(pk, "hrdm_importtemp");
                if (importTemp != null) {
                    uniqueString = importTemp.getString("uniquestring");
                }
            }
        }

        if (uniqueString == null || uniqueString.isEmpty()) {
            return aliasSet;
        }

        // Aliases are split on commas and trimmed, and blanks are dropped; e.g. "a, b,," gives {a,
        // b}.
        for (String s : uniqueString.split(",")) {
            String trim = s.trim();
            if (!trim.isEmpty()) {
                aliasSet.add(trim);
            }
        }
        return aliasSet;
    }

    @Override
    public void cellClick(CellClickEvent evt) {
        // 只处理“业务表字段名称”列的单元格点击。
        if (!BIZ_TBL_FIELD_NAME.equals(evt.getFieldKey())) {
            return;
        }
        int row = evt.getRow();
        DynamicObject rowObj = getModel().getEntryRowEntity(FIELD_ENTRY_ENTITY, row);
        if (rowObj == null) {
            return;
        }

        // 使用当前行录入的“对应业务实体”，未配置时提示并返回。
        DynamicObject bizEntity = rowObj.getDynamicObject(CORRESPONDING_ENTITY);
        // A biz field can be picked only from the row's corresponding entity, so a row without one
        // shows a tip and no F7 opens.
        if (bizEntity == null) {
            getView().showTipNotification(ResManager.loadKDString("该行未配置对应业务实体，无法选择业务表字段。", "CpGuideEditPlugin_18",
                "hdtc-hrdm-formplugin"));
            return;
        }

        // The row index is cached because closedCallBack runs in a later request and needs to know
        // which row to fill.
        getPageCache().put(CACHE_BIZ_FIELD_ROW, String.valueOf(row));
        // The entity's primary key is passed as the entity number, as elsewhere in this class.
        showBizFieldF7Form(String.valueOf(bizEntity.getPkValue()));
    }

    @Override
    public void cellDoubleClick(CellClickEvent evt) {
    }

    /**
     * 弹出业务表字段选择F7窗口（动态从所选业务实体构建字段树）。
     */
    private void showBizFieldF7Form(String entityNumber) {
        // The parser builds the entity list, the field map keyed by node id, and per-entity field
        // tree nodes that the F7 form displays.
        QueryEntityParser parser = new QueryEntityParser(entityNumber);
        List<QueryEntityBo> queryEntityBoList = parser.getQueryEntityBoList();
        Map<String, QueryFieldBo> queryFieldBoMap = parser.getQueryFieldBoMap();
        Map<String, List<TreeNode>> treeNodeListMap = parser.getEntityNumberAndFieldTreeNodeListMap();

        // 缓存字段属性Map，供回调中读取字段名称/编码
        getPageCache().put(CACHE_QUERY_FIELD_BO_MAP, JSONObject.toJSONString(queryFieldBoMap));

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrdm_queryfieldf7");
        showParameter.getCustomParams().put("entityid", entityNumber);
        showParameter.getCustomParams().put("queryfieldlist", JSONObject.toJSONString(treeNodeListMap));
        showParameter.getCustomParams().put("queryentitylist", JSONObject.toJSONString(queryEntityBoList));
        // The F7 allows multiple picks, but closedCallBack accepts only a single node id and
        // rejects any return text containing a comma.
        showParameter.getCustomParams().put("ismulti", Boolean.TRUE.toString());
        showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_BIZ_FIELD));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        // Only the biz-field F7 is handled; other callbacks pass through to the parent class.
        if (!CALLBACK_BIZ_FIELD.equals(evt.getActionId())) {
            return;
        }
        Object returnData = evt.getReturnData();
        // A null return means the F7 was closed without a choice.
        if (returnData == null) {
            return;
        }
        String nodeId = returnData.toString();
        if (nodeId.indexOf(',') >= 0) {
            getView().showTipNotification(
                ResManager.loadKDString("业务表字段只能选择一个。", "CpGuideEditPlugin_19", "hdtc-hrdm-formplugin"));
            return;
        }
        if (nodeId.isEmpty()) {
            return;
        }

        String rowStr = getPageCache().get(CACHE_BIZ_FIELD_ROW);
        String boMapStr = getPageCache().get(CACHE_QUERY_FIELD_BO_MAP);
        // Missing cache entries leave the row unchanged.
        if (rowStr == null || boMapStr == null) {
            return;
        }
        int row = Integer.parseInt(rowStr);
        JSONObject boMap = JSONObject.parseObject(boMapStr);
        // A node id that is not in the cached map, such as an entity node rather than a field, is
        // ignored.
        JSONObject fieldBo = boMap.getJSONObject(nodeId);
        if (fieldBo == null) {
            return;
        }

        String fieldNumber = fieldBo.getString("fieldNumber");
        // 所有业务实体表中的业务表字段不允许重复。
        if (isBizFieldDuplicated(fieldNumber, row)) {
            getView().showTipNotification(
                String.format(ResManager.loadKDString("业务表字段【%s】已被选择，不允许重复选择。", "CpGuideEditPlugin_20",
                    "hdtc-hrdm-formplugin"), fieldBo.getString("fieldName")));
            return;
        }

        // Name and number are set together; setting them does not change correspondingentity, so
        // clearBizFieldOnCorrespondingEntityChanged is not triggered.
        getModel().setValue(BIZ_TBL_FIELD_NAME, fieldBo.getString("fieldName"), row);
        getModel().setValue(BIZ_TBL_FIELD_NUMBER, fieldNumber, row);
    }

    private boolean isBizFieldDuplicated(String fieldNumber, int currentRow) {
        // An empty field number is never reported as a duplicate. For example, if row 3 already
        // holds number "f1", picking "f1" for row 5 is refused, while re-picking "f1" for row 3 is
        // allowed.
        if (fieldNumber == null || fieldNumber.isEmpty()) {
            return false;
        }
        DynamicObjectCollection rows = getModel().getEntryEntity(FIELD_ENTRY_ENTITY);
        if (rows == null || rows.isEmpty()) {
            return false;
        }
        for (int i = 0; i < rows.size(); i++) {
            if (i == currentRow) {
                continue;
            }
            if (fieldNumber.equals(rows.get(i).getString(BIZ_TBL_FIELD_NUMBER))) {
                return true;
            }
        }
        return false;
    }

    private String getSelectedBizEntityNumber() {
        // The first mid-table template's scope entity, as text, is the number used by the
        // wide-table checks; it is null when there is no template or scope.
        Object pk = getBizEntityObjectPkId();
        return pk == null ? null : String.valueOf(pk);
    }

    private Object getSelectedBizEntityPk() {
        DynamicObjectCollection bizRows = getModel().getEntryEntity("selbiztblentryentity");
        if (bizRows == null || bizRows.isEmpty()) {
            return null;
        }
        DynamicObject entityObj = bizRows.get(0).getDynamicObject("entityobjectname");
        return entityObj == null ? null : entityObj.getPkValue();
    }

    private Object getSelectedMidTablePk() {
        // The first mid-table row's template primary key becomes the mediatetable value in
        // saveGuideData.
        DynamicObjectCollection midRows = getModel().getEntryEntity("selmidtblentryentity");
        if (midRows == null || midRows.isEmpty()) {
            return null;
        }
        DynamicObject importTemp = midRows.get(0).getDynamicObject("importtemp");
        return importTemp == null ? null : importTemp.getPkValue();
    }

    private Object getBizEntityObjectPkId() {
        // Returns the entityobjscope of the first mid-table template, or null when either the row
        // or the template is missing.
        DynamicObjectCollection midRows = getModel().getEntryEntity("selmidtblentryentity");
        if (midRows == null || midRows.isEmpty()) {
            return null;
        }

        DynamicObject importTemp = midRows.get(0).getDynamicObject("importtemp");
        if (importTemp == null) {
            return null;
        }
        DynamicObject entityScope = importTemp.getDynamicObject("entityobjscope");
        return entityScope == null ? null : entityScope.getPkValue();
    }

    // ========== 工具方法 ==========

    private void setVisible(String key, boolean visible) {
        // Only swaps the argument order of the view's setVisible for the step and button keys.
        getView().setVisible(visible, key);
    }
}
// @formatter:on
