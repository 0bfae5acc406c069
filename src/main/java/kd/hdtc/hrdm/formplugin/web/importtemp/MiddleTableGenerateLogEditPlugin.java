/*
 * Backs the edit form for one generated middle table, whose entity number arrives with the form's
 * custom parameters (midTableNumber, templateId, objnumber), which most methods read. When the
 * form is created it opens the middle table's data list in a tab, and after each bind it rebuilds
 * the "entryentity" grid from the table's combo, text and multilingual text fields and their
 * current database column lengths. The "modify_field_length" operation is validated in
 * beforeDoOperation and then turned into one column-alter statement per widened column in
 * afterDoOperation. "regenerate_field" is always cancelled after a row-state check and dialog. A
 * confirmed dialog comes back through confirmCallBack, which deletes the metadata, drops the
 * tables and starts an async regeneration task.
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.MuliLangTextField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.asynctask.IAsyncTaskDomanService;
import kd.hdtc.hrdm.business.domain.common.IInitMetadataDomainService;
import kd.hdtc.hrdm.business.domain.importtemp.IImportTempDomainService;
import kd.hdtc.hrdm.business.domain.midtable.middle.bo.MetadataBo;
import kd.hdtc.hrdm.business.domain.midtable.middle.table.ColumnInfo;
import kd.hdtc.hrdm.business.domain.midtable.middle.table.ColumnInfoReaderFactory;
import kd.hdtc.hrdm.business.domain.midtable.middle.util.MetadataUtils;
import kd.hdtc.hrdm.business.domain.midtable.middle.util.TableUtils;
import kd.hdtc.hrdm.common.bean.MiddleTableField;
import kd.hdtc.hrdm.common.constants.AsyncTaskSceneConstants;
import kd.hdtc.hrdm.common.constants.HRDMConstants;
import kd.hdtc.hrdm.common.constants.MiddleGenerateLogConstants;
import kd.hdtc.hrdm.common.util.TXHandleUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 中间表生成管理动态表单插件
 */
public final class MiddleTableGenerateLogEditPlugin extends HRDataBaseEdit {
    private static Log LOG = LogFactory.getLog(MiddleTableGenerateLogEditPlugin.class);
    /**
     * Domain services looked up once per plugin instance through ServiceFactory; all three are
     * used only by the regeneration path in confirmCallBack.
     */
    private IImportTempDomainService importTempDomainService = ServiceFactory.getService(IImportTempDomainService.class);
    private IInitMetadataDomainService initMetadataDomainService = ServiceFactory.getService(IInitMetadataDomainService.class);
    private IAsyncTaskDomanService asyncTaskDomanService = ServiceFactory.getService(IAsyncTaskDomanService.class);
    /**
     * 中间表列表界面tab页id
     */
    private static final String MIDDLE_TABLE_TAB = "middle_table";
    /**
     * 平台中间表初使化状态字段
     */
    private static final String INIT_STATUS = "initstatus";
    /**
     * 中间表初使化状态-J:废弃
     */
    private static final String INIT_STATUS_DISCARD = "J1";
    /**
     * 中间表初使化状态-G:导入完成
     */
    private static final String INIT_STATUS_FINISH_SUCCESS = "G1";


    /**
     * Opens the middle table data list only when a new data package is created, not on later
     * binds.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        showMiddleTableTab();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Rebuilds the field grid after the parent binding has finished, so each bind shows
        // current database lengths.
        showMiddleFieldTab();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The parent checks run first; the branches below can only add a cancel, never clear one.
        super.beforeDoOperation(args);
        FormOperate formOp = (FormOperate) args.getSource();
        String operateKey = formOp.getOperateKey();
        if (HRStringUtils.equals(operateKey, "modify_field_length")) {
            // A false result cancels the operation, so afterDoOperation never alters columns from
            // an invalid grid.
            if (!validateFieldLength()) {
                args.setCancel(true);
            }
        } else if (HRStringUtils.equals(operateKey, "regenerate_field")) {
            // showConfirmPage cancels the operation whenever it shows a dialog; any regeneration
            // work happens later in confirmCallBack, not in this operation.
            showConfirmPage(args);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String midTableNumber = (String) formShowParameter.getCustomParam("midTableNumber");
        if (HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "modify_field_length")) {
            // The physical table name is resolved from the entity's alias, not built from the
            // entity number.
            String tableName = getTableName(midTableNumber);
            List<String> alterSqlList = Lists.newArrayListWithExpectedSize(HRDMConstants.LIST_SIZE);
            // Column names of the fields that may still be modified; grid rows whose column is not
            // in this set produce no statement even if their length grew.
            Set<String> columnNames = getMiddleTableFields(midTableNumber).stream()
                    .map(MiddleTableField::getColumnName)
                    .collect(Collectors.toSet());
            DynamicObjectCollection middleTableFieldCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            for (DynamicObject middleTableField : middleTableFieldCollection) {
                int dbFieldLength = middleTableField.getInt("dbfieldlength");
                int targetFieldLength = middleTableField.getInt("targetfieldlength");
                // Only widening is altered: with dbfieldlength 100 and targetfieldlength 200 one
                // statement is built, while equal lengths or a column outside the set are skipped.
                if (targetFieldLength > dbFieldLength && columnNames.contains(middleTableField.getString("columnname"))) {
                    alterSqlList.addAll(generateAlterSql(middleTableField, tableName));
                }
            }
            // Statements run one at a time, and a failing one is logged and shown to the user; the
            // others still run and the view is refreshed either way.
            exec(alterSqlList);
            this.getView().updateView();
        } else if ("refresh".equals(afterDoOperationEventArgs.getOperateKey())) {
            this.getView().updateView();
        }
    }

    private void exec(List<String> sqlList) {
        // Each statement goes to the "hr" database route on its own, so earlier statements are not
        // undone when a later one fails.
        sqlList.forEach(sql -> {
            try {
                DB.execute(DBRoute.of("hr"), sql);
                LOG.info("exec success, sql: {}", sql);
            } catch (Exception ex) {
                // The exception is logged, and the user is told the length was not changed.
                LOG.error(ex);
                this.getView().showErrorNotification(ResManager.loadKDString("字段长度修改失败：%s", "MiddleTableGenerateLogEditPlugin_8", "hdtc-hrdm-formplugin", ex.getMessage()));
            }
        });
    }

    /**
     * Builds one call of the stored procedure p_AlterColumn with the table name, column name, type
     * with the new length, and fixed trailing arguments. For a TextField column "fname" on table
     * "t_x" with length 200 the text is EXEC p_AlterColumn 't_x', 'fname', 'VARCHAR(200)',
     * followed by the same constant arguments.
     */
    private List<String> generateAlterSql(DynamicObject middleTableField, String tableName) {
        List<String> sqlList = Lists.newArrayListWithExpectedSize(2);
        String fieldType = middleTableField.getString("fieldtype");
        String columnName = middleTableField.getString("columnname");
        int targetFieldLength = middleTableField.getInt("targetfieldlength");
        StringBuilder sb = new StringBuilder("EXEC p_AlterColumn '");
        String dbColumnType = "";
        // Rows come from getMiddleTableFields, so fieldtype holds one of the three simple class
        // names handled here.
        switch (fieldType){
            case "ComboField":
                dbColumnType = "VARCHAR";
                break;
            case "MuliLangTextField":
                dbColumnType = "NVARCHAR";
                // Multilingual text columns live in the companion table with the "_l" suffix. Only
                // the local parameter changes, so the caller's table name stays the same for the
                // next row.
                tableName += "_l";
                break;
            case "TextField":
                dbColumnType = "VARCHAR";
                break;
            default:
                break;
        }
        sb.append(tableName).append("', '").append(columnName).append("', '");
        // The column is declared NOT NULL; the remaining arguments are passed unchanged for every
        // column.
        sb.append(dbColumnType).append("(").append(targetFieldLength).append(")").append("', 'NOT NULL', '0100', ''' ''';");
        sqlList.add(sb.toString());
        return sqlList;
    }

    private void showConfirmPage(BeforeDoOperationEventArgs args) {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String midTableNumber = (String) formShowParameter.getCustomParam("midTableNumber");
        // Row counts below query the middle table entity itself, named by midTableNumber.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(midTableNumber);
        // Without metadata for the middle table nothing can be counted, so the operation is
        // cancelled with an error.
        if (!MetadataUtils.isExist(midTableNumber)) {
            LOG.error("MiddleTableGenerateLogEditPlugin.showConfirmPage midTableNumber:{} is not exist", midTableNumber);
            this.getView().showErrorNotification(ResManager.loadKDString("中间表不存在，请先生成中间表再执行此操作。", "MiddleTableGenerateLogEditPlugin_7", "hdtc-hrdm-formplugin"));
            args.setCancel(true);
            return;
        }

        /*0 行数据*/
        int totalCount = serviceHelper.count(midTableNumber, new QFilter[]{});
        /*非 J：废弃 状态的数据*/
        int notDiscardCount = serviceHelper.count(midTableNumber, new QFilter[]{new QFilter(INIT_STATUS, "!=", INIT_STATUS_DISCARD)});
        // An empty table, or one whose rows are all in the discard state, gets a plain OK/Cancel
        // confirmation with callback id regenerate_field_confirm_1.
        if (totalCount == 0 || notDiscardCount == 0) {
            ConfirmCallBackListener effectEntryCallBackListener = new ConfirmCallBackListener("regenerate_field_confirm_1",this);
            this.getView().showConfirm(ResManager.loadKDString("中间表字段和元数据将重新生成，重新生成后再导入数据，是否继续？", "MiddleTableGenerateLogEditPlugin_2", "hdtc-hrdm-formplugin"), MessageBoxOptions.OKCancel, ConfirmTypes.Default, effectEntryCallBackListener);
            args.setCancel(true);
            return;
        }
        /*存在 D1、E1 状态的数据时，告知用户先修改数据状态*/
        int successCount = serviceHelper.count(midTableNumber,
            new QFilter[]{new QFilter(INIT_STATUS, "in", Arrays.asList("D1","E1"))});
        // Rows in state D1 or E1 block regeneration. The dialog has a single renamed OK button,
        // and its callback id regenerate_field_confirm_2 is not acted on in confirmCallBack. For
        // example, if every row is D1, only this dialog appears: the first check fails because
        // rows are not discarded, and this one returns.
        if (successCount > 0) {
            ConfirmCallBackListener confirmCallbackListener = new ConfirmCallBackListener("regenerate_field_confirm_2",this);
            Map<Integer, String> btnNameMaps = new HashMap<>();
            btnNameMaps.put(2, ResManager.loadKDString("我已知晓", "MiddleTableGenerateLogEditPlugin_3", "hdtc-hrdm-formplugin"));
            this.getView().showConfirm("", ResManager.loadKDString("中间表字段和元数据将重新生成，请先将迁移任务中间表的数据改为废弃状态，重新生成后再导入数据。", "MiddleTableGenerateLogEditPlugin_4", "hdtc-hrdm-formplugin"), MessageBoxOptions.OK, ConfirmTypes.Default, confirmCallbackListener, btnNameMaps);
            args.setCancel(true);
            return;
        }
        /*非 导入完成 状态数据数量*/
        int notFinishSuccessCount = serviceHelper.count(midTableNumber, new QFilter[]{new QFilter(INIT_STATUS, "!=", INIT_STATUS_FINISH_SUCCESS)});
        /*非 D1、E1 状态数据数量*/
        int noSuccessCount = serviceHelper.count(midTableNumber, new QFilter[]{new QFilter(INIT_STATUS, "not in", Arrays.asList("D1","E1"))});
        // Matches when every row is in the import-finished state, or when any row lies outside
        // D1/E1. The OK/Cancel dialog says that imported middle table data will no longer be
        // queryable.
        if (notFinishSuccessCount == 0 || noSuccessCount > 0) {
            ConfirmCallBackListener effectEntryCallBackListener = new ConfirmCallBackListener("regenerate_field_confirm_3", this);
            this.getView().showConfirm(ResManager.loadKDString("中间表字段和元数据将重新生成，中间表已导入数据将不可查询，已同步至业务侧数据不受影响。是否继续？", "MiddleTableGenerateLogEditPlugin_5", "hdtc-hrdm-formplugin"), MessageBoxOptions.OKCancel, ConfirmTypes.Default, effectEntryCallBackListener);
            args.setCancel(true);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the first and third confirmations, answered with Yes, lead to regeneration; the
        // D1/E1 notice and any Cancel do nothing here.
        if ((HRStringUtils.equals(callBackId, "regenerate_field_confirm_1") || HRStringUtils.equals(callBackId, "regenerate_field_confirm_3")) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            Long templateId = (Long) formShowParameter.getCustomParam("templateId");
            String midTableNumber = (String) formShowParameter.getCustomParam("midTableNumber");
            // Metadata is looked up for this one middle table number, so the loop handles at most
            // that entry.
            Map<String, MetadataBo> metadataBoMap = initMetadataDomainService.getMetadataBoMap(Sets.newHashSet(midTableNumber));
            for (Map.Entry<String, MetadataBo> entry : metadataBoMap.entrySet()) {
                // Metadata is deleted before the tables are dropped; the two fixed identifiers are
                // passed through unchanged.
                initMetadataDomainService.deleteMetadata(entry.getValue().getId(), "5//702J9C=E9", "5//89WT1IGWC");
                LOG.info("metadata {} delete success", entry.getKey());
                /*元数据删除后，根据元数据 number 将生成的中间表以及中间表多语言表删除*/
                dropTableByEntityNumber(entry.getKey());
            }
            // The generate key is taken from the template's map by middle table number.
            // ImmutableMap rejects null values, so the template must yield a key for this number
            // or task creation fails.
            Map<String, String> map = importTempDomainService.getGenerateFieldTemplateKey(ImmutableList.of(templateId));
            DynamicObject dynamicObject = asyncTaskDomanService.createTaskAndSave(ImmutableMap.of("templateId", templateId, "generateKey", map.get(midTableNumber)), midTableNumber, ResManager.loadKDString("重新生成中间表字段", "MiddleTableGenerateLogEditPlugin_6", "hdtc-hrdm-formplugin"), AsyncTaskSceneConstants.SCENE_MIDTABLE_GENERATE);
            // The task is saved first and then started by its stored id, so the regeneration runs
            // asynchronously after this callback returns.
            asyncTaskDomanService.startJob(dynamicObject.getLong("id"));
        }
    }

    private void dropTableByEntityNumber(String entityNumber) {
        // Both drops run in their own new transaction, separate from whatever transaction
        // surrounds the callback.
        TXHandleUtils.execNewTrans(() -> {
            // Table names are derived from the entity number with Locale.ROOT upper-casing, so the
            // result does not depend on the server locale. For example, "hrdm_x" gives T_HRDM_X
            // and T_HRDM_X_L.
            StringBuilder entityTable = new StringBuilder("T_").append(entityNumber.toUpperCase(Locale.ROOT));
            TableUtils.dropTable("hr", entityTable.toString());
            LOG.info("entity table delete success, table name = {}", entityTable);
            TableUtils.dropTable("hr", "T_" + entityNumber.toUpperCase(Locale.ROOT) + "_L");
            LOG.info("entity language table delete success, table name = {}_L", entityTable);
        });
    }

    private boolean validateFieldLength() {
        boolean success = true;
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String midTableNumber = (String) formShowParameter.getCustomParam("midTableNumber");
        // A missing middle table fails validation at once, without checking any rows.
        if (!MetadataUtils.isExist(midTableNumber)) {
            LOG.error("MiddleTableGenerateLogEditPlugin.validateFieldLength midTableNumber:{} is not exist", midTableNumber);
            this.getView().showErrorNotification(ResManager.loadKDString("中间表不存在，请先生成中间表再执行此操作。", "MiddleTableGenerateLogEditPlugin_7", "hdtc-hrdm-formplugin"));
            return false;
        }
        DynamicObjectCollection middleTableFieldCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // Every row is checked without stopping at the first failure, so each violation raises its
        // own notification.
        for (DynamicObject middleTableField : middleTableFieldCollection) {
            String fieldName = middleTableField.getString("fieldname");
            int dbFieldLength = middleTableField.getInt("dbfieldlength");
            int targetFieldLength = middleTableField.getInt("targetfieldlength");
            // Shrinking is rejected: dbfieldlength 100 with targetfieldlength 50 fails, while
            // equal lengths pass.
            if (dbFieldLength > targetFieldLength) {
                this.getView().showErrorNotification(
                        String.format(Locale.ROOT, ResManager.loadKDString("%1$s：“修改后的字段长度”不能小于“数据库字段长度”，请修改。", "MiddleTableGenerateLogEditPlugin_0", "hdtc-hrdm-formplugin"), fieldName));
                success = false;
            }
            // The upper bound is inclusive: 2000 passes and 2001 fails, whatever the column type.
            if (targetFieldLength > 2000) {
                this.getView().showErrorNotification(
                        String.format(Locale.ROOT, ResManager.loadKDString("“修改后的字段长度”最大值为2000，请修改。", "MiddleTableGenerateLogEditPlugin_1", "hdtc-hrdm-formplugin"), fieldName));
                success = false;
            }
        }
        return success;
    }

    /**
     * 构建展示的字段结构
     */
    private void showMiddleFieldTab() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String midTableNumber = (String) formShowParameter.getCustomParam("midTableNumber");
        // Without a middle table number the grid is left untouched rather than cleared.
        if (StringUtils.isEmpty(midTableNumber)) {
            return;
        }
        if (!MetadataUtils.isExist(midTableNumber)) {
            LOG.error("MiddleTableGenerateLogEditPlugin.showMiddleFieldTab midTableNumber:{} is not exist", midTableNumber);
            return;
        }
        List<MiddleTableField> middleTableFieldInfoList = getMiddleTableFields(midTableNumber);
        String tableName = getTableName(midTableNumber);
        // Columns of the main table and of its "_l" multilingual table are read from the "hr"
        // database and merged into one list.
        List<ColumnInfo> columnInfoList = ColumnInfoReaderFactory.getReader("hr").read(getTableName(midTableNumber));
        List<ColumnInfo> muliLangColumnInfoList = ColumnInfoReaderFactory.getReader("hr").read(tableName + "_l");
        columnInfoList.addAll(muliLangColumnInfoList);
        // On a duplicate column name the first entry wins, so a main-table column takes priority
        // over a same-named "_l" column.
        Map<String, ColumnInfo> columnNameAndColumnMap = columnInfoList.stream().collect(Collectors.toMap(ColumnInfo::getName, Function.identity(), (x1, x2) -> x1));
        DynamicObjectCollection middleTableFieldCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // The grid is cleared before rows are added, so repeated binds do not accumulate rows.
        middleTableFieldCollection.clear();
        middleTableFieldInfoList.forEach(middleTableFieldInfo -> {
            ColumnInfo columnInfo = columnNameAndColumnMap.get(middleTableFieldInfo.getColumnName());
            // Fields with no matching physical column are left out of the grid.
            if (columnInfo != null) {
                DynamicObject row = middleTableFieldCollection.addNew();
                row.set("fieldname", middleTableFieldInfo.getFieldName());
                row.set("fieldnumber", middleTableFieldInfo.getFieldNumber());
                row.set("fieldtype", middleTableFieldInfo.getFieldType());
                row.set("columnname", columnInfo.getName());
                row.set("dbfieldlength", columnInfo.getLength());
                // The target length starts equal to the database length, so untouched rows pass
                // validation and produce no alter statement.
                row.set("targetfieldlength", columnInfo.getLength());
                middleTableFieldInfo.setDbFieldLength(columnInfo.getLength());
            }
        });
        // Only the entry grid control is refreshed, not the whole view.
        this.getView().updateView("entryentity");
    }

    private String getTableName(String midTableNumber) {
        MainEntityType mainEntityType = MetadataUtils.getMainEntityType(midTableNumber);
        // The alias of the entity registered under the middle table number is used as the physical
        // table name.
        return mainEntityType.getAllEntities().get(midTableNumber).getAlias();
    }

    /**
     * 获取中间表字段信息
     *
     * @param midTableNumber 中间表编码
     */
    private List<MiddleTableField> getMiddleTableFields(String midTableNumber) {
        List<EntityItem<?>> entityFieldItems = MetadataUtils.getEntityFieldItems(midTableNumber);
        List<MiddleTableField> middleTableFieldInfoList = Lists.newArrayListWithExpectedSize(HRDMConstants.LIST_SIZE);
        entityFieldItems.forEach(field -> {
            // Fields whose key is in the not-supported set are never offered; of the rest, only
            // combo, multilingual text and text fields are kept, and all other field kinds are
            // ignored.
            if (!MiddleGenerateLogConstants.NOT_SUPPORT_MODIFY_COLUMN_SET.contains(field.getKey())) {
                // The instanceof checks run in this order, so a field that matches more than one
                // type is recorded under the first match.
                if (field instanceof ComboField) {
                    middleTableFieldInfoList.add(new MiddleTableField(
                            field.getName().getLocaleValue(),
                            field.getKey(),
                            ComboField.class.getSimpleName(),
                            ((ComboField) field).getFieldName()));
                } else if (field instanceof MuliLangTextField) {
                    middleTableFieldInfoList.add(new MiddleTableField(
                            field.getName().getLocaleValue(),
                            field.getKey(),
                            MuliLangTextField.class.getSimpleName(),
                            ((MuliLangTextField) field).getFieldName()));
                } else if (field instanceof TextField) {
                    middleTableFieldInfoList.add(new MiddleTableField(
                            field.getName().getLocaleValue(),
                            field.getKey(),
                            TextField.class.getSimpleName(),
                            ((TextField) field).getFieldName()));
                }
            }
        });
        return middleTableFieldInfoList;
    }

    /**
     * 展示中间表数据tab页
     */
    private void showMiddleTableTab() {
        // templateId and midTableNumber are read as they came and passed on unchanged to the list
        // form.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String objNumber = (String) formShowParameter.getCustomParam("objnumber");
        Object templateId = formShowParameter.getCustomParam("templateId");
        String midTableNumber = (String) formShowParameter.getCustomParam("midTableNumber");
        ListShowParameter lsp = new ListShowParameter();
        // The list form id comes from the list configuration of hrdm_asynchtask_midlayout, and the
        // same number is the bill form the list shows.
        lsp.setFormId(FormMetadataCache.getListFormConfig("hrdm_asynchtask_midlayout").getF7ListFormId());
        lsp.setBillFormId("hrdm_asynchtask_midlayout");
        /*添加过滤条件*/
        ListFilterParameter listFilterParameter = new ListFilterParameter();
        // getCusFilter gives null when objnumber is empty, in which case no objnumber condition is
        // built.
        listFilterParameter.setFilter(getCusFilter(objNumber));
        lsp.setListFilterParameter(listFilterParameter);
        /*自定义参数*/
        lsp.getCustomParams().put("templateId", templateId);
        lsp.getCustomParams().put("midTableNumber", midTableNumber);
        // 设置弹出尺寸
        StyleCss css = new StyleCss();
        css.setWidth("890px");
        css.setHeight("610px");
        lsp.getOpenStyle().setInlineStyleCss(css);
        // Shown as a new tab page placed in the MIDDLE_TABLE_TAB container rather than as a modal
        // window.
        lsp.getOpenStyle().setClientShowType(ShowType.NewTabPage);
        lsp.getOpenStyle().setTargetKey(MIDDLE_TABLE_TAB);
        this.getView().showForm(lsp);
    }

    private QFilter getCusFilter(String objNumber) {
        // An empty or null objnumber yields no filter; otherwise rows are restricted to an exact
        // objnumber match.
        if (StringUtils.isEmpty(objNumber)) {
            return null;
        }
        return new QFilter("objnumber", "=", objNumber);
    }

}
