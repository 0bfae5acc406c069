/*
 * Drives a staging-table data list opened from a migration task page, whose show parameters carry
 * the task id, the table number and other settings. setFilter picks between a normal view and a
 * discarded-rows view, and afterDoOperation sends toolbar operations to starting an integration
 * scheme, init validation, business validation, sync to business tables, discard, batch revise and
 * data validation. Each run first marks the task's matching execution-detail record as executing,
 * then runs its handler, then updates the parent task page through parentPageHandle. Sync and
 * discard wait for a confirm dialog handled in confirmCallBack, and the batch-revise modal reports
 * back through closedCallBack.
 */
package kd.hdtc.hrdm.formplugin.web.commmodule;

import com.google.common.collect.ImmutableMap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.config.IInitBaseConfigDomainService;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.ITaskExecInfoDetailDomainService;
import kd.hdtc.hrdm.business.domain.midtable.IMidTableDomainService;
import kd.hdtc.hrdm.business.service.handle.BizValidatePageHandle;
import kd.hdtc.hrdm.business.service.handle.InitValidatePageHandle;
import kd.hdtc.hrdm.business.service.handle.MidTableHandleInfo;
import kd.hdtc.hrdm.business.service.handle.SyncBizTablePageHandle;
import kd.hdtc.hrdm.common.enums.ColorEnum;
import kd.hdtc.hrdm.common.enums.OperateEnum;
import kd.hdtc.hrdm.common.exception.KDHrdmException;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;
import kd.hdtc.hrdm.formplugin.web.implitem.OpenPageService;
import kd.hdtc.hrdm.formplugin.web.utils.FormUtils;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * @desc  启动方案/业务校验/初始化/同步业务库列表插件
 */
public final class InitMiddleTemplateListPlugin extends HRDataBaseList {
    /**
     * Custom parameter key; when it is true the list shows only discarded rows, sorted by modify
     * time, and hides the status column. openDiscardDetailPage sets it on the list it opens.
     */
    private static final String IS_SHOW_DISCARDDETAILPAGE="isShowDiscardDetailPage";
    /**
     * Page-cache key for a JSON set of row ids; when it holds a value, setFilter narrows the list
     * to those ids on top of the status filter.
     */
    private static final String FAIL_DATA_IDS = "failDataIds";

    /**
     * Localized notification texts for the discard result; MID_TOP_TIPS takes three values in
     * order: total selected, discarded and refused.
     */
    private String MID_SUC_TIPS = ResManager.loadKDString("废弃成功。", "InitMiddleTemplateListPlugin_2", "hdtc-hrdm-formplugin");
    private String MID_TOP_TIPS_TWO = ResManager.loadKDString("废弃失败。", "InitMiddleTemplateListPlugin_1", "hdtc-hrdm-formplugin");
    private String MID_TOP_TIPS = ResManager.loadKDString("共%1$s条数据，成功废弃%2$s条，失败废弃%3$s条。", "InitMiddleTemplateListPlugin_0", "hdtc-hrdm-formplugin");
    private String MID_TOP_TIPS_THREE = ResManager.loadKDString("失败原因：只能废弃同步成功以外的数据。", "InitMiddleTemplateListPlugin_10", "hdtc-hrdm-formplugin");
    /**
     * Domain services are fetched once per plugin instance from ServiceFactory and used by the
     * operation handlers below.
     */
    private IInitTaskDomainService iInitTaskDomainService = ServiceFactory.getService(IInitTaskDomainService.class);
    private ITaskExecInfoDetailDomainService taskExecInfoDetailDomainService = ServiceFactory.getService(ITaskExecInfoDetailDomainService.class);
    private IMidTableDomainService iMidTableDomainService = ServiceFactory.getService(IMidTableDomainService.class);
    private final IInitBaseConfigDomainService baseConfigDomainService = ServiceFactory.getService(IInitBaseConfigDomainService.class);

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);

        // The two branches are exclusive: discard mode keeps only rows whose initstatus equals the
        // discard success status, and normal mode keeps every other row, sorted by batch number
        // and then id.
        if (isShowDiscardDetailPage()) {
            event.getQFilters().add(new QFilter("initstatus", "=",OperateEnum.DISCARD.getSuccessStatus()));
            event.setOrderBy("modifytime desc");
        } else {
            event.getQFilters().add(new QFilter("initstatus", "!=",OperateEnum.DISCARD.getSuccessStatus()));
            event.setOrderBy("initbatchnumber desc,id asc");
        }


        // This runs after the mode filter, so the id restriction is added to it rather than
        // replacing it.
        String failDataIdStr = this.getPageCache().get(FAIL_DATA_IDS);
        if (HRStringUtils.isNotEmpty(failDataIdStr)) {
            IListView listview = (IListView) getView();
            BillList billList = listview.getControl("billlistap");
            // Both cache keys come from the list control key; for a control "billlistap" they are
            // "billlistap_bdc" and "billlistap_dc", and both are removed before the id filter is
            // added.
            String listDataCountPrefix = String.format("%s_%s", billList.getKey(), "bdc");
            String dcCacheKey = String.format("%s_%s", billList.getKey(), "dc");
            this.getView().getPageCache().remove(listDataCountPrefix);
            this.getView().getPageCache().remove(dcCacheKey);
            event.getQFilters().add(new QFilter("id", "in", SerializationUtils.fromJsonString(failDataIdStr, Set.class)));
        }
    }

    /**
     * Follows task → implitemrel → discheme and returns that id, or 0 when either reference is
     * missing; callers read 0 as "no start scheme bound".
     */
    private long getDiSchemeId(DynamicObject task) {
        DynamicObject implItem = task.getDynamicObject("implitemrel");
        if (implItem == null) {
            return 0L;
        }
        DynamicObject diSchemeDyc = implItem.getDynamicObject("discheme");
        if (diSchemeDyc == null) {
            return 0L;
        }
        return diSchemeDyc.getLong("id");
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        Object taskIdObj = this.getView().getFormShowParameter().getCustomParam("taskid");
        // taskid may be absent, and then no task is loaded and diSchemeId stays 0.
        String taskIdStr = taskIdObj == null ? null : taskIdObj.toString();
        long diSchemeId = 0;
        if (StringUtils.isNotEmpty(taskIdStr)) {
            DynamicObject initTask = iInitTaskDomainService.getTask(Long.parseLong(taskIdStr));
            diSchemeId = getDiSchemeId(initTask);
        }
        // Exactly one of the two buttons stays visible: with no scheme the trigger button is
        // hidden, and with a scheme the HR import button is hidden.
        if (diSchemeId == 0) {
            this.getView().setVisible(false, "triggerschema");
        } else {
            this.getView().setVisible(false, "importdata_hr");
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // In discard mode every row has the same discard status, so the status column is dropped.
        if(isShowDiscardDetailPage()){
          args.getListColumns().remove(args.getListColumn("initstatus"));
        }
        // The data-validation button is hidden when no check page address was passed, and
        // DoDataValidation calls toString on that parameter.
        Object checkPageAddrObj = this.getView().getFormShowParameter().getCustomParam("checkpageaddr");
        if (ObjectUtils.isEmpty(checkPageAddrObj)) {
            this.getView().setVisible(false, "datavalidation");
        }
    }



    /**
     * Reloads only id and initstatus of the selected rows from the staging entity named by
     * midtblnumber. Rows whose status is in the discard handle-status list are refused, and all
     * others are set to the discard success status. Only the changed rows are written, and then
     * the result is reported.
     */
    private void updateDiscardForMiddleTable(IFormView formView){
        ListSelectedRowCollection selectedRows = getSelectedRows();
        List<Long> middleTableIds = selectedRows.stream().map(it -> (Long) it.getPrimaryKeyValue()).collect(Collectors.toList());
        String entityCode = (String) formView.getFormShowParameter().getCustomParam("midtblnumber");
        DynamicObject[] midList = iMidTableDomainService.queryPageCollection(entityCode, "id,initstatus", new QFilter("id","in",middleTableIds).toArray());
        List<DynamicObject> execMids = new ArrayList<>(midList.length);
        List<DynamicObject> errorMids = new ArrayList<>(midList.length);
        Arrays.asList(midList).forEach(mid -> {
            String status = mid.getString("initstatus");
            // Refused rows keep their status and are only counted in the message.
            if (OperateEnum.DISCARD.getHandleStatusList().contains(status) ) {
                errorMids.add(mid);
            } else {
                mid.set("initstatus",OperateEnum.DISCARD.getSuccessStatus());
                execMids.add(mid);
            }
        });

        // The update call is skipped when every row was refused.
        if(!CollectionUtils.isEmpty(execMids)){
            iMidTableDomainService.updateMidForDisuse(execMids,entityCode);
        }
        showConfirmMessage(selectedRows, errorMids, execMids);
    }

    /**
     * 展示废弃结果
     */
    private void showConfirmMessage(ListSelectedRowCollection selectedRows, List<DynamicObject> errorMids, List<DynamicObject> execMids){
        // 在上级页面展示提示
        IFormView formView = this.getView().getParentView();
        // There are three outcomes: none refused gives success and refresh, a mix gives a tip with
        // counts and refresh, and all refused gives an error without refresh. For example, 5
        // selected with 2 refused gives counts 5, 3 and 2.
        if (CollectionUtils.isEmpty(errorMids)) {
            formView.showSuccessNotification(MID_SUC_TIPS);
            // 刷新当前列表
            this.getView().invokeOperation("refresh");
        } else if (!CollectionUtils.isEmpty(errorMids) && !CollectionUtils.isEmpty(execMids)){
            // The success count is derived as selected rows minus refused rows, not from the size
            // of execMids.
            formView.showTipNotification(String.format(Locale.ROOT, MID_TOP_TIPS, selectedRows.size(),
                    selectedRows.size() - errorMids.size(), errorMids.size()) + "\n" +
                    MID_TOP_TIPS_THREE);
            // 刷新当前列表
            this.getView().invokeOperation("refresh");
        } else if (CollectionUtils.isEmpty(execMids)) {
            formView.showErrorNotification(
                    StringUtils.join(new String[]{MID_TOP_TIPS_TWO,
                            MID_TOP_TIPS_THREE}, "\n"));
        }
        // The notifications were raised on the parent view, so its actions are pushed to the
        // client from here.
        this.getView().sendFormAction(formView);
    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // A KDHrdmException from any branch is shown as an error notification, and other
        // exceptions are not caught here.
        super.afterDoOperation(args);
        try {
            switch (args.getOperateKey()) {
                case "triggerschema":
                    doDiService();
                    break;
                case "initvalidate":
                    doInitValidate();
                    break;
                case "bizvalidation":
                    doBizValidation();
                    break;
                case "syncbiz":
                    doSyncBiz();
                    break;
                case "discarddetail":
                    openDiscardDetailPage();
                    break;
                case "batch_modify":
                    // The revise modal opens only after checkSelected passes; the list's bill form
                    // id names the staging entity being revised.
                    if (checkSelected()) {
                        openBatchModify(getSelectedRows().getPrimaryKeyValues(),((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId());
                    }
                    break;
                case "datavalidation":
                    DoDataValidation();
                    break;
                case "discard":
                    // Nothing is discarded here; the work happens in confirmCallBack under
                    // callback id "discard".
                    this.getView().showConfirm(ResManager.loadKDString("确认需要废弃所选择的数据吗？","InitMiddleTemplateListPlugin_12","hdtc-hrdm-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("discard", this));
                    break;
                default:
                    break;
            }
        } catch (KDHrdmException ex) {
            getView().showErrorNotification(ex.getMessage());
        }

    }

    /**
     * 标记执行详细信息为"执行中"
     */
    private DynamicObject markExecInfoDetailProcessing(String operate) {
        // 标记执行详细信息中对应操作为"执行中"
        DynamicObject[] execInfoDetails = taskExecInfoDetailDomainService.query("id,execstatus,begindate,enddate,errormsg,errormsg_tag,operation,inittask",
                new QFilter("inittask", "=", getTaskId()).and(new QFilter("operation", "=", operate)).toArray());
        // Looks up the detail record for this task and operation code ("A" scheme, "B" init
        // validation, "C" business validation, "D" sync). Only the first match is changed: status
        // "1", begin time now, end time and error text cleared, then saved. It returns that
        // record, or null when none exists.
        if (execInfoDetails.length > 0) {
            // 存在则置为执行中，置开始时间为当前时间
            execInfoDetails[0].set("execstatus", "1");
            execInfoDetails[0].set("begindate", new Date());
            // 但是清除结束时间与错误信息
            execInfoDetails[0].set("enddate", null);
            // errormsg is written through the big-text helper, which is why errormsg_tag is loaded
            // in the query too.
            HrdmDynamicObjectUtils.setBigText(execInfoDetails[0], "errormsg", null);
            taskExecInfoDetailDomainService.save(execInfoDetails);
            return execInfoDetails[0];
        }
        return null;
    }

    /**
     * Order matters: the "A" detail is marked executing and the task status moved before the
     * scheme is checked. An early return below therefore leaves those changes in place.
     */
    private void doDiService() {
        // 先将状态转为执行中，并获取当前执行明细返回
        DynamicObject currDetailDy = markExecInfoDetailProcessing("A");
        // 启动方案时，需要将业务状态流转执行中
        handleInitTaskStatus(currDetailDy);
        // taskid must be present here, because toString is called on it directly.
        String taskIdStr = this.getView().getFormShowParameter().getCustomParam("taskid").toString();
        DynamicObject initTask = iInitTaskDomainService.getTask(Long.parseLong(taskIdStr));
        long diSchemeId = getDiSchemeId(initTask);
        String integrationServiceType = (String) this.getView().getFormShowParameter().getCustomParam("integrationservicetype");
        // Both values are needed; integrationservicetype is the entity name used to load the
        // scheme record by diSchemeId.
        if (diSchemeId != 0 && !HRStringUtils.isEmpty(integrationServiceType)) {
            // 1. 校验启动方案
            DynamicObject[] resultArr = BusinessDataServiceHelper.load(integrationServiceType, "enable,name,number", new QFilter("id", "=", diSchemeId).toArray());
            // No record means the id does not resolve in that entity, and the same message as the
            // unbound case is shown.
            if (ObjectUtils.isEmpty(resultArr)) {
                this.getView().showTipNotification(ResManager.loadKDString("当前迁移任务关联迁移对象未绑定启动方案，请先绑定启动方案，再执行操作。", "InitMiddleTemplateListPlugin_8", "hdtc-hrdm-formplugin"));
                return;
            }
            // Only an enable value of "1" lets the scheme run; any other value reports the
            // scheme's localized name.
            if (!HRStringUtils.equals(resultArr[0].getString("enable"), "1")) {
                this.getView().showTipNotification(ResManager.loadKDString("当前迁移任务匹配的启动方案“%1$s”状态不可用，请先启用。", "InitMiddleTemplateListPlugin_9", "hdtc-hrdm-formplugin", resultArr[0].getLocaleString("name").getLocaleValue()));
                return;
            }
            // 2. 执行数据集成，等待返回结果
            Map<String, Object> executeResult = (Map<String, Object>) HRMServiceHelper.invokeBizService("isc", "iscb",
                    "ISCDataCopyService", "execute", new Object[]{resultArr[0].getString("number"), handleDiParams(), new HashMap<>()});
            // The ISC result map is read for "success", "msg" and "execution_number". On failure
            // the message is shown, and the task is not updated.
            if (!(boolean) executeResult.get("success")) {
                this.getView().showMessage(ResManager.loadKDString("启动方案执行失败", "InitMiddleTemplateListPlugin_11", "hdtc-hrdm-formplugin"),
                        executeResult.get("msg").toString(), MessageTypes.Default);
                return;
            }
            // 3. 保存executionNumber,写日志
            String executionNumber = executeResult.get("execution_number").toString();
            // The returned number is stored on the task before the parent page is told the scheme
            // was triggered.
            saveExecutionNumber(executionNumber);
            // 4. 更新上级页面的当前操作并触发联动
            parentPageHandle(OperateEnum.TRIGGER_SCHEMA);
        } else {
            this.getView().showTipNotification(ResManager.loadKDString("当前迁移任务关联迁移对象未绑定启动方案，请先绑定启动方案，再执行操作。", "InitMiddleTemplateListPlugin_8", "hdtc-hrdm-formplugin"));
        }
    }

    /**
     * Stores "schema$$" plus the integration execution number on the task, so "123" becomes
     * "schema$$123". It then passes the task's "A" detail record, if one exists, to finish.
     */
    private void saveExecutionNumber(String diNumber) {
        String taskIdStr = this.getView().getFormShowParameter().getCustomParam("taskid").toString();
        DynamicObject task = iInitTaskDomainService.getTask(Long.parseLong(taskIdStr));
        task.set("diresultnumber", "schema$$" + diNumber);
        iInitTaskDomainService.save(task);
        DynamicObject[] execInfoDetails = taskExecInfoDetailDomainService.query("id,execstatus,begindate,enddate,errormsg,errormsg_tag,operation,inittask",
                new QFilter("inittask", "=", Long.parseLong(taskIdStr)).and(new QFilter("operation", "=", "A")).toArray());
        if (execInfoDetails.length > 0) {
            taskExecInfoDetailDomainService.finish(Long.parseLong(taskIdStr), execInfoDetails[0]);
        }
    }

    /**
     * The batch number is "DI" plus the current time as yyyyMMddHHmmssSSS with separators
     * stripped, so 17 digits follow the prefix, formatted in the server's default time zone.
     */
    private Map<String, Object> handleDiParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("hrdmtaskid", this.getView().getFormShowParameter().getCustomParam("taskid"));
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        params.put("initbatchnumber", "DI" + dateStr.replace("-", "").replace(":", "").replace(" ", "").replace(".", ""));
        return params;
    }

    /**
     * Without a taskid nothing changes. Otherwise the task moves from status "A" to "B" (any other
     * status is kept), and currentdetail is set to the given detail, which may be null, with
     * modifier and time stamped.
     */
    private void handleInitTaskStatus(DynamicObject currDetailDy) {
        // 1. 修改任务为执行中
        Object taskId = this.getView().getFormShowParameter().getCustomParam("taskid");
        if (taskId == null) {
            return;
        }
        DynamicObject task = iInitTaskDomainService.getTask(Long.parseLong(taskId.toString()));
        if (HRStringUtils.equals(task.getString("taskstatus"), "A")) {
            task.set("taskstatus", "B");
        }
        task.set("currentdetail", currDetailDy);
        task.set("modifier", RequestContext.get().getCurrUserId());
        task.set("modifytime", new Date());
        iInitTaskDomainService.save(task);
        // 2. 修改按钮状态，解开标记完成按钮与更改状态
        IFormView parentView = this.getView().getParentView();
        // Updates the parent page without reloading it: it shows the mark-finish button, sets the
        // status label to the "B" combo item's text and color, and pushes those changes.
        parentView.setVisible(true, "markfinish");
        Label label = parentView.getControl("taskstatus");
        label.setText(((ComboProp) task.getDynamicObjectType().getProperty("taskstatus")).getItemByName("B"));
        parentView.updateControlMetadata("taskstatus", ImmutableMap.of("fc", ColorEnum.getColorByStatus("B")));
        this.getView().sendFormAction(parentView);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // "refresh" reloads the list. The batch-revise modal returns a Boolean, and no return
        // value leaves the list as is.
        if (HRStringUtils.equals(event.getActionId(), "refresh")) {
            getView().invokeOperation("refresh");
        //  批量修改关闭事件
        } else if ("batch_modify_action_id".equals(event.getActionId())) {
            // 校验标志可用
            Object returnData = event.getReturnData();
            if (ObjectUtils.isEmpty(returnData)) {
                return;
            }
            // true means the revise succeeded and the list is refreshed; false only shows an
            // error.
            if ((boolean)  returnData) {
                this.getView().showSuccessNotification(ResManager.loadKDString("修订成功。", "InitMiddleTemplateListPlugin_6", "hdtc-hrdm-formplugin"));
                getView().invokeOperation("refresh");
            } else {
                this.getView().showErrorNotification(ResManager.loadKDString("修订失败，请在日志平台查看详细日志。", "InitMiddleTemplateListPlugin_7", "hdtc-hrdm-formplugin"));
            }
        }
    }

    /**
     * Opens the revise form modally with the selected keys, the staging entity id and the task id.
     * Its close result arrives in closedCallBack under "batch_modify_action_id".
     */
    private void openBatchModify(Object[] primaryKeyValues,String dataFormId) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("hrdm_midbatchmodify");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCustomParam("primaryKeys",primaryKeyValues);
        fsp.setCustomParam("dataFormId",dataFormId);
        fsp.setCustomParam("taskid",this.getView().getFormShowParameter().getCustomParam("taskid"));
        fsp.setCloseCallBack(new CloseCallBack(this, "batch_modify_action_id"));
        fsp.setHasRight(true);
        this.getView().showForm(fsp);
    }

    /**
     * The row limit comes from config "revise.max.count", defaulting to 1000 when the value is not
     * numeric. It applies only when importhisversion is "2": with a limit of 500, 600 selected
     * rows are rejected. Then the service status check must return the string "true", and any
     * other string is shown as the error.
     */
    private boolean checkSelected() {
        ListSelectedRowCollection selectedRows = getSelectedRows();
        String importHisVersionType = (String) getView().getFormShowParameter().getCustomParam("importhisversion");

        String maxRevise = baseConfigDomainService.get("revise.max.count");
        long maxReviseCount = 1000;

        if (NumberUtils.isCreatable(maxRevise)) {
            maxReviseCount = Long.parseLong(maxRevise);
        }

        if ("2".equals(importHisVersionType) && selectedRows.size() > maxReviseCount) {
            this.getView().showErrorNotification(ResManager.loadKDString("单次修订仅支持%1$s条数据，超过%2$s条请分批修订。", "InitMiddleTemplateListPlugin_13", "hdtc-hrdm-formplugin", maxReviseCount, maxReviseCount));
            return false;
        }

        String result = iMidTableDomainService.getMidTableDataStatusCheckResult(getMidTableNumber(), selectedRows.getPrimaryKeyValues());
        if (HRStringUtils.equals(result, "true")) {
            return true;
        }
        this.getView().showErrorNotification(result);
        return false;
    }

    /**
     * 打开废弃数据明细查看的列表界面
     *
     */
    private void openDiscardDetailPage() {
        // Opens a 900×600 modal list of the same staging entity, filtered by hrdmtaskid equal to
        // the current task. It carries the flag that isShowDiscardDetailPage reads, so that list
        // takes the discard-mode filter and columns.
        ListShowParameter showParameter = new ListShowParameter();
        showParameter.setFormId("hrdm_midtablediscardlist");
        showParameter.setCaption(ResManager.loadKDString("废弃数据明细", "InitMiddleTemplateListPlugin_21", "hdtc-hrdm-formplugin"));
        showParameter.setBillFormId(getMidTableNumber());
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getListFilterParameter().setFilter(new QFilter("hrdmtaskid", "=", getTaskId()));
        showParameter.setCustomParam(IS_SHOW_DISCARDDETAILPAGE, true);
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("900px");
        styleCss.setHeight("600px");
        showParameter.getOpenStyle().setInlineStyleCss(styleCss);
        this.getView().showForm(showParameter);
    }
    /**
     * Opens the page at checkpageaddr through OpenPageService, passing "inittask" as pageResource
     * and the task id as initbatch.
     */
    private void DoDataValidation(){
        String checkPageAddr = this.getView().getFormShowParameter().getCustomParam("checkpageaddr").toString();
        String taskId = this.getView().getFormShowParameter().getCustomParam("taskid").toString();
        Map<String, Object> customParamMap=new HashMap<>();
        customParamMap.put("pageResource", "inittask");
        customParamMap.put("initbatch", taskId);
        OpenPageService openPageService=new OpenPageService(customParamMap,getView());
        openPageService.openPage(checkPageAddr);
    }
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        // A confirmed sync marks the "D" detail executing, runs the sync handler for this task and
        // table, then updates the parent page. A confirmed discard runs
        // updateDiscardForMiddleTable.
        if (HRStringUtils.equals(evt.getCallBackId(), "doSyncBizConfirm") && MessageBoxResult.Yes.equals(evt.getResult())) {
            // 标记“同步业务库”为执行中
            markExecInfoDetailProcessing("D");
            // 执行同步业务库表
            new SyncBizTablePageHandle(this.getHandleInfo()).handle();
            // 更新上级页面的当前操作并触发联动
            parentPageHandle(OperateEnum.SYNCBIZ);
        }else if (HRStringUtils.equals("discard",evt.getCallBackId()) && MessageBoxResult.Yes.equals(evt.getResult())) {
            updateDiscardForMiddleTable(this.getView());
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 设置取消标记，需要打开界面查看大文本
        args.setCancel(true);
        openLargeMsgForm(args);
    }

    private void openLargeMsgForm(HyperLinkClickArgs args) {
        BillList source = (BillList) args.getHyperLinkClickEvent().getSource();
        // Opens the initerrormsg field of the focused row from the list's own entity.
        FormUtils.getInstance().openLargeText(source.getEntityId(), "initerrormsg", this.getView(), source.getFocusRowPkId(), "1");
    }

    /**
     * Only asks for confirmation; the sync runs in confirmCallBack under "doSyncBizConfirm".
     */
    private void doSyncBiz() {
        this.getView().showConfirm(ResManager.loadKDString("同步操作将会将数据清洗成功和业务校验成功的数据写入业务表，请确认是否同步。",
                "InitMiddleTemplateListPlugin_5",
                "hdtc-hrdbs-formplugin"),
                MessageBoxOptions.OKCancel, new ConfirmCallBackListener("doSyncBizConfirm", this));
    }

    /**
     * Uses the same mark, handle and notify sequence as init validation, with operation code "C".
     */
    private void doBizValidation() {
        // 先将状态转为执行中
        markExecInfoDetailProcessing("C");
        new BizValidatePageHandle(this.getHandleInfo()).handle();
        parentPageHandle(OperateEnum.BIZCHECK);
    }

    /**
     * Shows the operation name in the parent's "currbtn" label and stores its button key in the
     * parent page cache. It then invokes "parentsonrel" on the parent with CURR_OPTION_KEY set to
     * the enum name, and sends the parent's queued actions.
     */
    private void parentPageHandle(OperateEnum operateEnum) {
        Label currLabel = this.getView().getParentView().getControl("currbtn");
        currLabel.setText(operateEnum.getOpName());
        this.getView().getParentView().getPageCache().put("currentoperatebtn", operateEnum.getBtnKey());
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("CURR_OPTION_KEY", operateEnum.name());
        this.getView().getParentView().invokeOperation("parentsonrel", operateOption);
        this.getView().sendFormAction(this.getView().getParentView());
    }

    /**
     * The "B" detail is marked executing before the handler runs, so the handler starts from a
     * cleared error state.
     */
    private void doInitValidate() {
        // 先将状态转为执行中
        markExecInfoDetailProcessing("B");
        // 执行初始化校验
        new InitValidatePageHandle(this.getHandleInfo()).handle();
        // 更新上级页面的当前操作并触发联动
        parentPageHandle(OperateEnum.INITCHECK);
    }

    /**
     * Every page handler is keyed by the task id and the staging entity number of this list.
     */
    public MidTableHandleInfo getHandleInfo() {
        return new MidTableHandleInfo(getTaskId(), getMidTableNumber());
    }

    /**
     * Returns 0 when the taskid parameter is absent; the cast expects the parameter to be stored
     * as a Long.
     */
    private long getTaskId() {
        return Optional.of(getView())
                .map(IFormView::getFormShowParameter)
                .map(it -> it.getCustomParam("taskid"))
                .map(it -> (Long) it)
                .orElseGet(() -> 0L);
    }

    /**
     * Returns false when the flag parameter is absent, so the normal list view is the default.
     */
    private boolean isShowDiscardDetailPage() {
        FormShowParameter showParameter = getView().getFormShowParameter();
        return Optional.of(showParameter)
                .map(parameter -> (Boolean) parameter.getCustomParam(IS_SHOW_DISCARDDETAILPAGE)).orElse(false);
    }
    /**
     * The cast assumes the page was opened as a list, whose bill form id is the staging entity
     * number.
     */
    private String getMidTableNumber() {
        return ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
    }

    private String getMidTableName() {
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        return (String) showParameter.getCustomParam("midtblname");
    }
}
