/*
 * Drives the migration task page. On load it reads the task by the id passed in the show
 * parameters, fills the header card, embeds the task's middle-table list as a child page, sets the
 * action buttons by task status and takes a per-task lock. A progress bar then calls back into
 * onProgress, which re-reads the task and its current progress detail on every tick. Each tick
 * updates the counts and reports execution errors. At 100 percent it either finishes the run or
 * moves an automatic task on to its next operation. Button operations mark, pause or continue the
 * task and open detail pages, and closing the detail modal can restart polling. These calls share
 * state through the page cache: the child page id, the cached task status, the current operation
 * button key, and flags that stop the result page and error notice from repeating.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mutex.impl.MutexLockInfo;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.MuliLangUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdm.business.application.service.inittask.IInitTaskApplicationService;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.importtemp.IImportTempDomainService;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.ITaskExecInfoDetailDomainService;
import kd.hdtc.hrdm.business.service.process.ProcessingServiceFactory;
import kd.hdtc.hrdm.common.bean.vo.TaskProcessingVO;
import kd.hdtc.hrdm.common.constants.InitMiddleTemplateConstants;
import kd.hdtc.hrdm.common.constants.InitTaskFormConstants;
import kd.hdtc.hrdm.common.constants.TaskExecInfoDetailConstants;
import kd.hdtc.hrdm.common.enums.ColorEnum;
import kd.hdtc.hrdm.common.enums.OperateEnum;
import kd.hdtc.hrdm.common.util.ConvertUtils;
import kd.hdtc.hrdm.common.util.DateUtils;
import kd.hdtc.hrdm.common.util.HrdmCacheUtils;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 迁移任务页面
 */
public final class InitTaskFormPlugin extends HRDataBaseEdit implements ProgresssListener {

    private static final Log LOG = LogFactory.getLog(InitTaskFormPlugin.class);

    /**
     * Operations after which a task that is not automatic opens the middle-data count result page
     * once progress reaches 100 percent.
     */
    private static final Set<OperateEnum> PAGE_OPERATE_SET =
        ImmutableSet.of(OperateEnum.INITCHECK, OperateEnum.BIZCHECK, OperateEnum.SYNCBIZ);

    private final IInitTaskDomainService initTaskDomainService =
        ServiceFactory.getService(IInitTaskDomainService.class);

    private final ITaskExecInfoDetailDomainService taskExecInfoDetailDomainService =
        ServiceFactory.getService(ITaskExecInfoDetailDomainService.class);

    private final IImportTempDomainService importTempDomainService =
        ServiceFactory.getService(IImportTempDomainService.class);

    /**
     * Comes from the hrdbs service factory, not the hrdm one used by the other fields. It is used
     * only to look up enabled import/export templates in loadMidTbl.
     */
    private final IBaseCommonDomainService iBaseCommonDomainService =
        kd.hdtc.hrdbs.business.common.ServiceFactory
            .getService(IBaseCommonDomainService.class);

    private final IInitTaskApplicationService initTaskApplicationService =
        ServiceFactory.getService(IInitTaskApplicationService.class);

    /**
     * Registers this plugin as the progress listener so the bar's polling reaches onProgress. The
     * null check covers a form layout without the progress bar control.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ProgressBar progressBar = (ProgressBar)getView().getControl("progressbarap");
        if (progressBar != null) {
            progressBar.addProgressListener(this);
        }
    }

    /**
     * The order matters. loadMidTbl caches mid_page_id, which refreshChildPage needs when
     * initPanel and handleMutex run. handleMutex runs last so that its hiding and disabling, for
     * users without rights or without the lock, overrides the buttons initPanel just showed.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Zero when the show parameters carry no usable id; see getPkId.
        long pkId = getPkId();

        // 根据任务ID获取任务信息
        DynamicObject task = initTaskDomainService.getTask(pkId);

        // 初始化顶部
        cardInit(task);
        // 加载对应的中间表页面
        loadMidTbl(task);
        // 初始化页签
        initPanel(task);
        // 处理单据级别并发
        handleMutex(task);
    }

    /**
     * Hides the task buttons and disables the child list buttons unless the current user is a task
     * leader, a task process person or a super user. Otherwise it tries to take the page lock.
     * Without the lock the page stays read-only and the lock error is shown.
     */
    private void handleMutex(final DynamicObject task) {
        // 权限判断
        DynamicObjectCollection taskLeaderDys = task.getDynamicObjectCollection("taskleader");
        DynamicObjectCollection taskProcessPersonDys = task.getDynamicObjectCollection("taskprocessperson");
        // addAll changes the task's in-memory taskleader collection. cardInit already ran in
        // afterBindData, so the person label lists leaders only, not process persons.
        taskLeaderDys.addAll(taskProcessPersonDys);
        if (CollectionUtils.isEmpty(taskLeaderDys)) {
            getView().showErrorNotification(ResManager.loadKDString("任务负责人或任务处理人不能为空。",
                "InitTaskFormPlugin_0", "hdtc-hrdm-formplugin", new Object[0]));
            return;
        }
        // Each row is a multi-select base data entry, so fbasedataid_id is the referenced user id.
        Set<Long> userIdSet =
            taskLeaderDys.stream().map(dyc -> dyc.getLong("fbasedataid_id")).collect(Collectors.toSet());
        long currUserId = RequestContext.get().getCurrUserId();
        // A super user passes even when not listed as a leader or process person.
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
        if (!userIdSet.contains(currUserId) && !superUser) {
            // 刷新子页面的按钮和表格
            refreshChildPage(false, false);
            // The same four task buttons are hidden on every read-only path, here and in
            // initPanelBtn.
            getView().setVisible(false, new String[] {"markfinish", "markmigrate", "btnsuspend", "btncontinue"});
            return;
        }
        StringBuilder errMsg = new StringBuilder();
        // The lock is keyed by the task id as a string, for this form's refresh operation. Two
        // pages open on the same task therefore compete for one lock.
        MutexLockInfo mutexLockInfo =
            new MutexLockInfo(String.valueOf(task.getLong("id")), null, null, "hrdm_inittaskform", "refresh", true,
                null);
        // On failure, MutexHelper fills errMsg, which is shown to the user below.
        boolean require = MutexHelper.require(getView(), mutexLockInfo, errMsg);
        if (!require) {
            // 已被其他用户锁定，不能进行相关操作
            refreshChildPage(false, false);
            getView().setVisible(false, new String[] {"markfinish", "markmigrate", "btnsuspend", "btncontinue"});
            getView().showErrorNotification(errMsg.toString());
        }
    }

    /**
     * Sets task-level button visibility from taskstatus. It also enables or disables the child
     * list buttons: they are enabled only while the task is migrating and is not automatic. Status
     * A leaves the child page untouched, and any other unlisted status changes nothing.
     */
    private void initPanelBtn(DynamicObject task) {
        String taskStatus = task.getString("taskstatus");
        String taskType = task.getString("tasktype");

        if (HRStringUtils.equals(taskStatus, "A")) {
            // 未开启
            getView().setVisible(false, new String[] {"markfinish", "markmigrate", "btnsuspend", "btncontinue"});
        } else if (HRStringUtils.equals(taskStatus, "B")) {
            // 迁移中
            getView().setVisible(false, new String[] {"markmigrate", "btncontinue"});
            getView().setVisible(true, new String[] {"markfinish", "btnsuspend"});

            // Automatic tasks (tasktype "1") keep child buttons disabled even while migrating,
            // because the system drives their operations.
            boolean enableChildBtn = !StringUtils.equals(taskType, "1");
            refreshChildPage(enableChildBtn, false);

        } else if (HRStringUtils.equals(taskStatus, "C")) {
            // 异常结束
            getView().setVisible(false, new String[] {"markfinish", "btnsuspend", "btncontinue"});
            getView().setVisible(true, new String[] {"markmigrate"});

            // 刷新子页面的按钮和表格
            refreshChildPage(false, false);

        } else if (HRStringUtils.equals(taskStatus, "D")) {
            // 暂停
            getView().setVisible(false, new String[] {"markfinish", "markmigrate", "btnsuspend"});
            getView().setVisible(true, new String[] {"btncontinue"});

            // 刷新子页面的按钮和表格
            refreshChildPage(false, false);
        }
    }

    /**
     * Sets up buttons, then decides whether and how to show progress. The result is hidden, a
     * static snapshot for a stopped manual run, or a polling bar, depending on status, the current
     * detail and its exec status.
     */
    private void initPanel(DynamicObject task) {
        // 根据taskStatus控制按钮显示
        initPanelBtn(task);

        String taskStatus = task.getString("taskstatus");
        // 只有当状态为“迁移中/暂停”时，才显示进度条，否则隐藏进度条
        if (!StringUtils.equalsAny(taskStatus, new String[] {"D", "B"})) {
            LOG.info("current task status is :{}.not show progress.taskId:{}", taskStatus,
                Long.valueOf(task.getLong("id")));
            getView().setVisible(false, new String[] {"progressbar"});
            return;
        }

        // 自动版标识
        boolean autoTask = "1".equals(task.getString("tasktype"));

        // 最新进度明细Id
        long currDetailId = task.getLong("currentdetail.id");

        // 如果最新进度明细Id为0，则不显示进度条
        if (currDetailId == 0) {
            // A currentdetail id of 0 means no detail is linked yet, so there is nothing to show.
            LOG.info("current task execInfoDetail is null.taskId:{}", Long.valueOf(task.getLong("id")));
            getView().setVisible(false, new String[] {"progressbar"});
            return;
        }

        // 根据最新进度明细Id查询任务进度明细
        DynamicObject taskExecInfoDetail = taskExecInfoDetailDomainService.queryOne(currDetailId);

        // 缓存当前操作按钮，用于结果页面判断来源按钮位置
        OperateEnum operateEnum = TaskExecInfoDetailConstants.OPERATION_ENUM_MAP.get(taskExecInfoDetail.getString("operation"));
        ((Label)getView().getControl("currbtn")).setText(operateEnum.getOpName());
        // 缓存编码方便下次进入页面判断
        getView().getPageCache().put("currentoperatebtn", operateEnum.getBtnKey());

        // Seeds the cache that taskStatusChanged compares against. Without it, the first poll
        // would always see a change and re-render the card.
        getView().getPageCache().put("cached_task_status", taskStatus);

        // A manual task whose detail exec status is not "1" gets no polling. Status "0" hides the
        // bar, and any other status shows a fixed percentage from the processing service.
        if (!autoTask
            && !"1".equals(taskExecInfoDetail.getString("execstatus"))) {
            if ("0".equals(taskExecInfoDetail.getString("execstatus"))) {
                // 当前没有进度明细
                getView().setVisible(false, new String[] {"progressbar"});
            } else {
                // 设置进度条初始状态
                TaskProcessingVO processVo =
                    ProcessingServiceFactory.getProcessingService().get(this.getPkId(), taskExecInfoDetail);
                // 初始设置基础信息和进度
                setProgressPanel(processVo);
                // Only the percent is set; the bar is not started, so onProgress is not called for
                // this snapshot.
                ProgressBar progressBar = (ProgressBar)getView().getControl("progressbarap");
                progressBar.setPercent(processVo.getPercent());
            }
        } else {
            // 自动版任务或执行状态为“1”时，启动进度条
            startProcess(taskExecInfoDetail);
        }
    }

    /**
     * Fills the total, finished and percent labels from the processing snapshot. It hides the
     * completion marker because a run shown here is not yet finished. For example, 40 of 200 gives
     * the labels 200, 40 and whatever percent the service computed.
     */
    private void setProgressPanel(TaskProcessingVO processVo) {
        // 显示进度条,隐藏进度完成状态
        getView().setVisible(true, new String[] {"progressbar"});
        getView().setVisible(false, new String[] {"prostatus"});
        ((Label)getView().getControl("totalnum")).setText(ConvertUtils.toString(processVo.getTotalCount()));
        ((Label)getView().getControl("percent")).setText(processVo.getPercent() + "%");
        ((Label)getView().getControl("currnum")).setText(ConvertUtils.toString(Long.valueOf(processVo.getFinishCount())));
        // Keeps the button key aligned with the snapshot's operation, so openResultPage and the
        // result page pick the right source operation.
        getView().getPageCache().put("currentoperatebtn", processVo.getOperateEnum().getBtnKey());
    }

    /**
     * Starts live polling for a progress detail. It resets the bar, clears the one-shot
     * result-page flag and locks both the child list buttons and the task buttons. onProgress
     * unlocks them when the run reaches 100 percent.
     */
    private void startProcess(DynamicObject taskInfoDetail) {
        TaskProcessingVO processVo =
            ProcessingServiceFactory.getProcessingService().get(this.getPkId(), taskInfoDetail);
        // 设置进度条总任务数
        setProgressPanel(processVo);
        ProgressBar progressBar = (ProgressBar)getView().getControl("progressbarap");
        // The bar is stopped before it is started so that a bar already polling restarts from 0
        // instead of continuing an old run.
        progressBar.setPercent(0);
        progressBar.stop();
        progressBar.start();
        // 结果页面是否已经展示标识
        getView().getPageCache().remove("cached_show_result_page");
        // 过程中不允许操作按钮
        refreshChildPage(false, false);
        // These buttons are re-enabled only in the 100 percent branch of onProgress. An error stop
        // leaves them disabled.
        getView().setEnable(false, InitTaskFormConstants.TASK_BTN_SET.toArray(new String[0]));
    }

    /**
     * Runs on each poll of the bar. It re-reads the task, updates labels and the bar from the
     * processing service, and handles two terminal cases. Exec status "3" stops the bar with an
     * error notice. A percent of 100 either completes the run or, for automatic tasks, moves on to
     * the next chained operation.
     */
    @Override
    public void onProgress(final ProgressEvent evt) {
        // 获取进度条对象
        ProgressBar progressBar = (ProgressBar)getView().getControl("progressbarap");

        // 获取最新的任务信息
        DynamicObject task = initTaskDomainService.getTask(getPkId());

        // 获取当前进度明细
        DynamicObject taskExecInfoDetail = task.getDynamicObject("currentdetail");
        // With no current detail there is nothing to report, and the bar is left as it is.
        if (taskExecInfoDetail == null) {
            return;
        }

        // 判断任务状态是否改变了
        String taskStatus = task.getString("taskstatus");
        // Header and buttons are redrawn only when the status differs from the cached one, so most
        // ticks skip this work.
        if (taskStatusChanged(task)) {
            // 刷新任务状态和操作按钮
            initPanelBtn(task);
            // 刷新任务基本信息
            cardInit(task);
        }

        String option = taskExecInfoDetail.getString("operation");
        OperateEnum operateEnum = TaskExecInfoDetailConstants.OPERATION_ENUM_MAP.get(option);

        ((Label)getView().getControl("currbtn")).setText(operateEnum.getOpName());

        // 若有执行异常，弹出异常提示并停止进度条
        String execStatus = taskExecInfoDetail.getString("execstatus");

        // Operations B, C and D get the retry-or-continue message. Any other operation shows the
        // first line of the detail's stored error.
        Set<String> progressOptionSet = Sets.newHashSet("B", "C", "D");
        // 获取进度数据信息
        TaskProcessingVO processVo =
            ProcessingServiceFactory.getProcessingService().get(this.getPkId(), taskExecInfoDetail);
        // The bar's position is taken from the service's percent on every tick, not stepped
        // locally.
        int percent = processVo.getPercent();
        evt.setProgress(percent);

        ((Label)getView().getControl("percent")).setText(percent + "%");
        ((Label)getView().getControl("totalnum")).setText(ConvertUtils.toString(processVo.getTotalCount()));
        ((Label)getView().getControl("currnum")).setText(ConvertUtils.toString(Long.valueOf(processVo.getFinishCount())));

        // 获取事务重试标识
        String transactionSign = getView().getPageCache().get("transaction_detail_sign");

        // The transaction sign makes the error notice fire once per failure. Once it is set, later
        // ticks with the same exec status fall through to the percent checks. The continue
        // operation and the close of the transaction detail modal clear it again.
        if ("3".equals(execStatus)
            && StringUtils.isEmpty(transactionSign)) {
            String errorMsg;
            // 根据是否允许中断的操作
            if (progressOptionSet.contains(option)) {
                // 进入重试判断，设置事务重试标识
                getView().getPageCache().put("transaction_detail_sign", "0");
                // Records which operation failed, so "transaction detail" opens the view for that
                // operation.
                getView().getPageCache().put("currentoperatebtn", operateEnum.getBtnKey());
                errorMsg = ResManager.loadKDString(
                    "%1$s服务异常，请先处理异常后重试事务或点击“继续执行”，具体异常信息请点击进度条后的“事务明细”查看。",
                    "InitTaskFormPlugin_9", "hdtc-hrdm-formplugin", operateEnum.getOpName());
            } else {
                // 重新获取进度明细
                taskExecInfoDetail = taskExecInfoDetailDomainService.queryOne(taskExecInfoDetail.getLong("id"));
                // The detail is queried again to read the big-text errormsg field, which the copy
                // attached to the task may not carry.
                errorMsg = HrdmDynamicObjectUtils.getBigText(taskExecInfoDetail, "errormsg");
                if (StringUtils.isNotEmpty(errorMsg)) {
                    // Only the first line is shown. For "Timeout\nat step 2" the index is 7,
                    // giving "Timeout". With no newline, indexOf returns -1 and the whole text is
                    // kept. A message that starts with a newline has index 0 and is also kept
                    // whole.
                    int index = errorMsg.indexOf("\n");
                    errorMsg = errorMsg.substring(0, index > 0 ? index : errorMsg.length());
                } else {
                    errorMsg = ResManager.loadKDString("启动方案执行失败，请点击“事务明细”查看详情。", "InitTaskFormPlugin_4",
                        "hdtc-hrdm-formplugin");
                }
            }

            // 保持进度条当前进度
            evt.setProgress(percent);
            // Stopping the bar ends polling. It resumes only through startProcess, after continue,
            // the parentsonrel operation or closing the detail modal.
            progressBar.stop();
            getView().showErrorNotification(errorMsg);
            return;
        }

        // Completion. The exception-end tag and processing cache for this task are cleared before
        // deciding what happens next.
        if (percent == 100) {
            // 自动版标识
            boolean autoTask = "1".equals(task.getString("tasktype"));
            // Passes the final percent back to the bar, so the value reported on this tick is 100.
            evt.setProgress(percent);
            // 执行成功清除异常终止标识
            HrdmCacheUtils.remove(getPkId() + "_" + "exceptionendtag");
            // 清除操作缓存
            ProcessingServiceFactory.getProcessingService().clearCache(task);

            // The result page opens only for manual tasks and only for the page operations.
            // showOperateResult also guards against opening it twice in the same run.
            if (!autoTask && PAGE_OPERATE_SET.contains(operateEnum)) {
                // 打开中间表结果页面
                showOperateResult(operateEnum);
            }
            ((Label)getView().getControl("percent")).setText(percent + "%");
            // Finishes unless an automatic task has just completed TRIGGER_SCHEMA or INITCHECK.
            // Those two chain into a further step, so the bar keeps polling for the next
            // operation.
            if (!autoTask || !(operateEnum == OperateEnum.TRIGGER_SCHEMA || operateEnum == OperateEnum.INITCHECK)) {
                // 非自动版或系统服务流程结束，显示进度完成状态
                getView().setVisible(true, new String[] {"prostatus"});
                // 刷新任务状态和操作按钮
                initPanelBtn(task);
                // 刷新任务基本信息
                cardInit(task);
            } else {
                // Chained next step: TRIGGER_SCHEMA is followed by INITCHECK, and INITCHECK is
                // followed by SYNCBIZ. The labels and cached button key move to that step.
                operateEnum = operateEnum == OperateEnum.TRIGGER_SCHEMA ? OperateEnum.INITCHECK : OperateEnum.SYNCBIZ;

                // 获取当前状态
                if (StringUtils.equalsAny(taskStatus, new String[] {"B", "C"})) {
                    // The bar is rewound to 0 only while the status read this tick is B or C, so
                    // the next operation's progress starts from empty.
                    evt.setProgress(0);
                    progressBar.setPercent(0);
                }

                // The completion marker stays hidden because the chain is still running.
                getView().setVisible(false, new String[] {"prostatus"});
                ((Label)getView().getControl("percent")).setText("0%");
                ((Label)getView().getControl("currnum")).setText("0");
                ((Label)getView().getControl("currbtn")).setText(operateEnum.getOpName());
                getView().getPageCache().put("currentoperatebtn", operateEnum.getBtnKey());
            }

            // 刷新页面表格按钮（是否可操作）
            refreshChildPage(!autoTask, true);
            // Manual tasks get list buttons back and the list reloaded. Automatic tasks only get
            // the reload, since their child buttons stay disabled. In both cases the task buttons
            // are enabled again.
            getView().setEnable(true, InitTaskFormConstants.TASK_BTN_SET.toArray(new String[0]));

        }
    }

    /**
     * Compares the task's status with the cached one and updates the cache when it differs. A null
     * cache counts as a change, because equals(null) is false.
     */
    private boolean taskStatusChanged(DynamicObject task) {
        String taskStatus = getView().getPageCache().get("cached_task_status");
        String currTaskStatus = task.getString("taskstatus");
        if (!currTaskStatus.equals(taskStatus)) {
            getView().getPageCache().put("cached_task_status", currTaskStatus);
            return true;
        }
        return false;
    }

    /**
     * Opens the middle-data count page as a modal. It passes the task id, the child list page id
     * and the finished operation, so the page can show that operation's counts.
     */
    private void showOperateResult(OperateEnum operateEnum) {
        // 使用标识，只打开一次
        String showPageSign = getView().getPageCache().get("cached_show_result_page");
        // startProcess removes the flag, so each run opens the result page at most once even
        // though the 100 percent tick can repeat.
        if (StringUtils.isNotEmpty(showPageSign)) {
            return;
        }
        getView().getPageCache().put("cached_show_result_page", "1");

        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrdm_middledatacount");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("id", getPkId());
        // mid_page_id is absent when loadMidTbl stopped early, and then this parameter is null.
        parameter.setCustomParam("mid_page_id", getPageCache().get("mid_page_id"));
        // 当前操作名称
        parameter.setCustomParam("curOperateName", operateEnum.getOpName());
        // 当前操作代码
        parameter.setCustomParam("operateEnum", operateEnum.name());
        getView().showForm(parameter);
    }

    /**
     * Handles the page's own operations before they run. The task is reloaded each time, so
     * decisions use current data rather than what was bound on load.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate)args.getSource();
        String operateKey = formOperate.getOperateKey();

        // 获取最新的任务信息
        DynamicObject task = initTaskDomainService.getTask(getPkId());
        // The task is loaded before the operation key is checked, so every operation, including
        // the ones not handled below, costs one task query.
        LOG.info("beforeDoOperation initTaskId:{},operateKey:{}", Long.valueOf(task.getLong("id")), operateKey);

        // 获取当前进度明细
        DynamicObject taskExecInfoDetail = task.getDynamicObject("currentdetail");

        ProgressBar progressBar = (ProgressBar)getView().getControl("progressbarap");
        // Which page opens depends on the button key cached by the progress code; see
        // openResultPage.
        if (HRStringUtils.equals(operateKey, "transdetail")) {
            // 打开事务明细或启动方案日志页面
            openResultPage(task);
        } else if (HRStringUtils.equals("parentsonrel", operateKey)) {
            // 刷新任务状态和操作按钮
            initPanelBtn(task);
            // 刷新任务基本信息
            cardInit(task);
            RefObject<String> result = new RefObject<>();
            // Progress restarts only when the operation carries the CURR_OPTION_KEY variable.
            // Without it, this branch only refreshes the buttons and card.
            boolean getVariableValueSuccess = formOperate.getOption().tryGetVariableValue("CURR_OPTION_KEY", result);
            if (getVariableValueSuccess) {
                // No current detail means no run is in progress, so the bar is hidden instead of
                // started.
                if (taskExecInfoDetail == null) {
                    // 执行完成
                    getView().setVisible(false, new String[] {"progressbar"});
                    return;
                }

                // 设置进度条并启动进度条
                startProcess(taskExecInfoDetail);
            }
        } else if (HRStringUtils.equals(operateKey, "markfinish")) {
            // 任务标记完成
            initTaskDomainService.markFinish(new DynamicObject[] {task});
            // Redraws the whole view so the finished task's status and buttons show without a
            // manual refresh.
            getView().updateView();
        } else if (HRStringUtils.equals(operateKey, "markmigrate")) {
            // 重新标记迁移，清空结束时间，状态为迁移中
            task.set("tasktype", "0");
            // tasktype is set to "0" before markStatus saves, so the task comes back as
            // non-automatic. Both fields go into the same save.
            markStatus(task, "B");
        } else if (HRStringUtils.equals(operateKey, "suspend")) {
            // 暂停
            markStatus(task, "D");
        } else if (HRStringUtils.equals(operateKey, "continue")) {
            // 初始化相关任务（迁移中任务）
            initTaskApplicationService.continueTask(new DynamicObject[] {task});

            // 根据taskStatus控制按钮显示
            initPanelBtn(task);

            // 获取当前进度明细
            if (taskExecInfoDetail == null) {
                // 执行完成
                progressBar.stop();
                getView().setVisible(false, new String[] {"progressbar"});
                return;
            }
            // Only automatic tasks restart polling here. A manual task resumes when the user
            // starts an operation from the child list.
            boolean autoTask = "1".equals(task.getString("tasktype"));
            // 设置继续重试标识
            getView().getPageCache().remove("transaction_detail_sign");
            // 继续迁移更新状态缓存
            getView().getPageCache().put("cached_task_status", task.getString("taskstatus"));
            // The cached button key is set before startProcess, so an error or the transaction
            // detail button refers to the resumed operation.
            if (autoTask) {
                // 系统服务任务
                OperateEnum operateEnum = TaskExecInfoDetailConstants.OPERATION_ENUM_MAP.get(taskExecInfoDetail.getString("operation"));
                ((Label)getView().getControl("currbtn")).setText(operateEnum.getOpName());
                // 缓存编码方便下次进入页面判断
                getView().getPageCache().put("currentoperatebtn", operateEnum.getBtnKey());
                // 设置进度条并启动进度条
                startProcess(taskExecInfoDetail);
            }

            // 刷新任务状态和操作按钮
            cardInit(task);
        }
    }

    /**
     * Asks the parent view, typically the task list, to run refresh. sendFormAction then pushes
     * that refresh to the client, since the invocation alone changes only the server-side view.
     */
    @Override
    public void beforeClosed(final BeforeClosedEvent e) {
        super.beforeClosed(e);
        // 获取当前视图的父视图
        IFormView parentView = getView().getParentView();
        // 获取当前视图的父视图，刷新
        if (parentView != null) {
            parentView.invokeOperation("refresh");
            // 向父视图发送当前视图视图刷新指令
            getView().sendFormAction(parentView);
        }
    }

    /**
     * Sets the status, clears the end time, stamps the modifier and modify time, saves the task,
     * and redraws the buttons and card from the changed in-memory task.
     */
    private void markStatus(DynamicObject task, String targetStatus) {
        task.set("taskstatus", targetStatus);
        task.set("taskendtime", null);
        task.set("modifier", RequestContext.get().getCurrUserId());
        task.set("modifytime", new Date());
        // 保存数据
        initTaskDomainService.save(task);
        // 根据taskStatus控制按钮显示
        initPanelBtn(task);
        // 刷新任务基本信息
        cardInit(task);
    }

    /**
     * 根据操作按钮跳转事务明细 或 启动方案日志页面
     * */
    private void openResultPage(DynamicObject task) {
        // Every operation except TRIGGER_SCHEMA opens the transaction detail list. Only the
        // schema-trigger step has a scheme execution log page.
        String curOpBtn = getView().getPageCache().get("currentoperatebtn");
        if (!HRStringUtils.equals(curOpBtn, OperateEnum.TRIGGER_SCHEMA.getBtnKey())) {
            openTransdetailPage(task);
            return;
        }

        // diresultnumber 为$$分割的两部分，第一部分为方案执行记录的类型，第二部分为编码
        String diResultNumber = task.getString("diresultnumber");
        // 根据$$符号切割得到启动方案类型和编码
        String[] diResult = diResultNumber.split("\\$\\$");
        // diresultnumber is split on "$$". For "schema$$EX001", part 0 is "schema" and the log for
        // number EX001 opens. Any other type opens nothing.
        if (HRStringUtils.equals(diResult[0], "schema")) {
            openStartupSchemeExecResultPage(diResult[1]);
        }
    }

    /**
     * 打开启动方案日志页面
     */
    private void openStartupSchemeExecResultPage(String executionNumber) {
        // 已打开且未销毁的页面直接复用其显示参数，否则新建
        // 从session中查看有没有对应页面ID
        String pageId = SessionManager.getCurrent().get(getView().getPageId() + executionNumber);
        BillShowParameter lsp = null;
        // A page already opened for this execution number is reused while its view still exists in
        // the session. Otherwise a new show parameter is built and its page id is stored under
        // this page id plus the number.
        if (HRStringUtils.isEmpty(pageId) || SessionManager.getCurrent().getViewNoPlugin(pageId) == null) {
            lsp = new BillShowParameter();
            lsp.setFormId("isc_data_copy_execution");
            // 根据编码查询到popId
            DynamicObject result = BusinessDataServiceHelper.loadSingle("isc_data_copy_execution",
                new QFilter("number", "=", executionNumber).toArray());
            // No execution record with that number: nothing opens and nothing is stored in the
            // session.
            if (result == null || result.getLong("id") == 0) {
                return;
            }
            // The new page id is stored only after a record is found, so failed lookups leave no
            // stale session entry.
            lsp.setPkId(result.getLong("id"));
            // 放入session
            SessionManager.getCurrent().put(getView().getPageId() + executionNumber, lsp.getPageId());
        } else {
            // 存在直接取出
            lsp = (BillShowParameter)SessionManager.getCurrent().getFormShowParameter(pageId);
        }

        // Caption and tab style are set on both the new and the reused parameter, so the log
        // always opens in a main-page tab.
        lsp.setCaption(ResManager.loadKDString("启动方案执行日志", "InitTaskFormPlugin_5", "hdtc-hrdm-formplugin"));
        lsp.getOpenStyle().setClientShowType(ShowType.MainNewTabPage);
        getView().showForm(lsp);
    }

    /**
     * 打开事务明细
     */
    private void openTransdetailPage(DynamicObject task) {
        // Lists the exec task records for this task as a modal. The form id comes from the
        // exectask entity's configured list form.
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId(FormMetadataCache.getListFormConfig("hrdm_exectask").getF7ListFormId());
        lsp.setBillFormId("hrdm_exectask");
        ListFilterParameter listFilterParameter = new ListFilterParameter();

        // batchnumber holds the migration task id.
        QFilter qFilter = new QFilter("batchnumber", "=", task.getLong("id"));

        DynamicObject execTask = task.getDynamicObject("exectask");
        if (execTask != null) {
            long pid = execTask.getLong("id");
            QFilter pidFilter = new QFilter("pid", "=", pid);

            QFilter curPidFilter = new QFilter("id", "=", pid);

            // Shows the task's exec task and its direct children. With exectask id 42, rows match
            // batchnumber = task id and (pid = 42 or id = 42).
            listFilterParameter.setFilter(qFilter.and(pidFilter.or(curPidFilter)));
            lsp.setCustomParam("pid", pid);
        } else {
            listFilterParameter.setFilter(qFilter);
        }

        lsp.setCustomParam("batchnumber", task.getString("id"));

        lsp.setListFilterParameter(listFilterParameter);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        lsp.getOpenStyle().setInlineStyleCss(css);
        lsp.getOpenStyle().setClientShowType(ShowType.Modal);
        // The "transdetail" action id routes the modal's close to closedCallBack.
        lsp.setCloseCallBack(new CloseCallBack(this, "transdetail"));
        // Cleared before opening, so closedCallBack restarts progress only if mid_page_operate is
        // set again while the modal is open.
        getView().getPageCache().remove("mid_page_operate");
        getView().showForm(lsp);
    }

    /**
     * Embeds the task's middle-table list in listcontainer. It checks first that the middle
     * table's metadata exists and that an enabled import/export template with the configured
     * number exists. On either failure it shows an error and leaves no child page, so
     * refreshChildPage later does nothing.
     */
    private void loadMidTbl(DynamicObject task) {

        // 动态列表中间表
        DynamicObject midTblDyc = getMidTblInfo(task);

        String number = midTblDyc.getString("number");
        String midTblId = midTblDyc.getString("intermediatetable");
        String importTempNumber = midTblDyc.getString("importtempnumber");
        LOG.info("the midTbl id is:{}", midTblId);

        // intermediatetable holds the form number of the generated middle table. checkNumber tells
        // whether that metadata exists.
        if (!MetadataDao.checkNumber(midTblId)) {
            // 表不存在
            getView().setVisible(Boolean.FALSE, new String[] {"progressbar"});
            getView().showErrorNotification(ResManager.loadKDString("迁移任务对应迁移对象没有关联“中间表配置”或没有生成中间表。",
                "InitTaskFormPlugin_1", "hdtc-hrdm-formplugin"));
            return;
        }
        // 查询启用的导入导出模板
        DynamicObject[] dys = iBaseCommonDomainService.queryByFilter("hies_diaetplconf",
            "number",
            new QFilter("number", "=", importTempNumber)
                .and(new QFilter("enable", "=", "1")).toArray());
        // An empty template number fails here as well, even though the query above ran with it.
        if (HRStringUtils.isEmpty(importTempNumber) || ObjectUtils.isEmpty(dys)) {
            getView()
                .showErrorNotification(
                    ResManager.loadKDString(
                        "迁移任务关联的中间表配置“%1$s”缺失导入导出模板。请进入中间表配置详情页，通过 “中间表编码” 右侧的 “查看日志” 图标打开日志弹窗，点击【重新生成中间表】按钮重建模板。",
                        "InitTaskFormPlugin_12", "hdtc-hrdm-formplugin", number));
            return;
        }
        // 动态列表
        ListShowParameter parameter = new ListShowParameter();
        // InContainer with a target key renders the list inside this page instead of in a new tab.
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey("listcontainer");
        parameter.setFormId("hrdm_innerlisttpl");
        // The shared inner list template shows the middle table's data by using it as the bill
        // form.
        parameter.setBillFormId(midTblId);

        // 自定义参数
        parameter.setCustomParams(structCustomParamsMap(task));
        // 设置过滤条件为当前任务id
        parameter.getListFilterParameter().setFilter(new QFilter("hrdmtaskid", "=", task.getLong("id")));
        // The cached page id lets refreshChildPage, showOperateResult and other plugins find this
        // embedded list.
        getView().getPageCache().put("mid_page_id", parameter.getPageId());
        getView().showForm(parameter);
    }

    /**
     * Enables or disables the child list's processing buttons and, when asked, reloads its rows
     * and clears the selection. Without a cached child page id it does nothing.
     */
    private void refreshChildPage(boolean flag, boolean refreshList) {
        String childPageId = getPageCache().get("mid_page_id");
        if (HRStringUtils.isNotEmpty(childPageId)) {
            IFormView childView = getView().getView(childPageId);
            // Called with false during runs and in read-only modes, and with true when a manual
            // run completes or a migrating manual task is set up.
            childView.setEnable(flag, InitMiddleTemplateConstants.PROCESSING_BTN_STATUS.toArray(new String[0]));
            if (refreshList) {
                // 刷新数据
                ListView listView = (ListView)childView;
                // ListView.refresh reloads the data; the BillList refresh after it clears the
                // selected rows.
                listView.refresh();
                BillList billlist = (BillList)childView.getControl("billlistap");
                // 清除选中行
                billlist.refresh();
            }
            // Changes made to a child view from here reach its client only through sendFormAction.
            getView().sendFormAction(childView);
        }
    }

    /**
     * Builds the custom parameters for the embedded list. These are the task id, the middle
     * table's name and number, and the check page, integration type and history-import settings
     * from the task's impl item. getMidTblInfo is queried a second time for the name and number.
     */
    private Map<String, Object> structCustomParamsMap(DynamicObject task) {
        Map<String, Object> customParamsMap = new HashMap<>();
        customParamsMap.put("taskid", task.getLong("id"));

        // Throws when the impl item or its template reference is missing, so afterBindData fails
        // before the list opens.
        DynamicObject midTblDyc = getMidTblInfo(task);

        // 动态列表中间表名称
        customParamsMap.put("midtblname", midTblDyc.getLocaleString("name").getLocaleValue());
        // 动态列表中间表编码
        customParamsMap.put("midtblnumber", midTblDyc.getString("intermediatetable"));
        // 检查页面地址
        customParamsMap.put("checkpageaddr", getCheckPageAddr(task));
        // 集成方式
        customParamsMap.put("integrationservicetype", getIntegrationServicetype(task));
        // 导入历史版本方式
        customParamsMap.put("importhisversion", getImportHisVersionType(task));
        return customParamsMap;
    }

    /**
     * 获取集成方式信息
     */
    private String getIntegrationServicetype(DynamicObject task) {
        // An empty string, not null, is passed when the task has no impl item.
        DynamicObject implItem = task.getDynamicObject("implitemrel");
        if (implItem == null) {
            return "";
        }
        return implItem.getString("integrationservicetype");
    }

    /**
     * 获取迁移任务对应动态列表的检查页面地址
     */
    private String getCheckPageAddr(DynamicObject task) {
        // An empty string, not null, is passed when the task has no impl item.
        DynamicObject implItem = task.getDynamicObject("implitemrel");
        if (implItem == null) {
            return "";
        }
        return implItem.getString("checkpageaddr");
    }

    /**
     * 获取迁移任务对应动态列表的中间表信息
     */
    private DynamicObject getMidTblInfo(DynamicObject task) {
        // Unlike the other impl-item getters, a missing reference here throws, because the page
        // cannot open the list without a middle table.
        DynamicObject implItem = task.getDynamicObject("implitemrel");
        if (implItem == null) {
            throw new RuntimeException(
                ResManager.loadKDString("迁移任务对应迁移对象在数据库中不存在，请检查数据。",
                    "InitTaskFormPlugin_10", "hdtc-hrdm-formplugin"));
        }
        DynamicObject importTemplat = implItem.getDynamicObject("initimporttemplat");
        if (importTemplat == null) {
            throw new RuntimeException(
                ResManager.loadKDString("迁移任务对应中间表配置在数据库中不存在，请检查数据。",
                    "InitTaskFormPlugin_11", "hdtc-hrdm-formplugin"));
        }
        // Loads only the four fields the callers read, by the template id referenced from the impl
        // item.
        return importTempDomainService.queryOne(
            "number,name,intermediatetable,importtempnumber",
            importTemplat.getLong("id"));
    }

    /**
     * 获取迁移任务对应动态列表的中间表导入历史版本信息
     */
    private String getImportHisVersionType(DynamicObject task) {
        // An empty string, not null, is passed when the task has no impl item.
        DynamicObject implItem = task.getDynamicObject("implitemrel");
        if (implItem == null) {
            return "";
        }
        return implItem.getString("importhisversion");
    }

    /**
     * Reads the id custom parameter whether it arrives as text or as a number. "1001" and 1001
     * both give 1001. Null or another type gives 0, and non-numeric text throws
     * NumberFormatException.
     */
    private long getPkId() {
        // 获取主键id
        Object idObj = getView().getFormShowParameter().getCustomParam("id");
        return idObj instanceof String ? Long.parseLong(String.valueOf(idObj))
            : idObj instanceof Number ? ((Number)idObj).longValue() : 0;
    }

    /**
     * Fills the header labels: name, number, leaders, end time and status, with the status text
     * coloured by status, then the route. It is called again whenever the status changes, so it
     * only overwrites labels and keeps no state.
     */
    private void cardInit(DynamicObject task) {
        String taskName = MuliLangUtils.getMuliLangVal(task.getLocaleString("name"));
        String taskStatus = task.getString("taskstatus");
        ((Label)getView().getControl("taskname"))
            .setText(HRStringUtils.isNotEmpty(taskName) ? taskName : "-");
        ((Label)getView().getControl("tasknumber")).setText(task.getString("number"));

        // Leaders are joined with commas. For two leaders named Li and Wang the label reads
        // "Li,Wang"; an empty collection shows "-".
        DynamicObjectCollection dys = task.getDynamicObjectCollection("taskleader");
        if (CollectionUtils.isEmpty(dys)) {
            ((Label)getView().getControl("taskperson")).setText("-");
        } else {
            String taskLeaders = dys.stream()
                .map(dyc -> MuliLangUtils.getMuliLangVal(dyc.getDynamicObject("fbasedataid").getLocaleString("name")))
                .collect(Collectors.joining(","));
            ((Label)getView().getControl("taskperson")).setText(taskLeaders);
        }

        ((Label)getView().getControl("taskendtime"))
            .setText(DateUtils.date2OnlyString(task.getDate("taskendtime")));

        ((Label)getView().getControl("taskstatus"))
            .setText(((ComboProp)task.getDynamicObjectType().getProperty("taskstatus"))
                .getItemByName(task.getString("taskstatus")));
        // The "fc" metadata sets the status label's font colour to the one ColorEnum maps for the
        // status code.
        getView().updateControlMetadata("taskstatus",
            ImmutableMap.of("fc", ColorEnum.getColorByStatus(taskStatus)));

        // 路由
        setRoute(task);
    }

    /**
     * Builds "group > business sub-area > impl item name", with "-" for a missing group or
     * sub-area, for example "- > Payroll > Item". With no impl item the route label is left
     * unchanged.
     */
    private void setRoute(DynamicObject task) {
        DynamicObject implItemRel = task.getDynamicObject("implitemrel");
        if (implItemRel == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        // 实施项类型
        DynamicObject group = implItemRel.getDynamicObject("group");
        if (group == null) {
            sb.append("-");
        } else {
            sb.append(group.getLocaleString("name"));
        }

        sb.append(" > ");
        // 业务组名称
        DynamicObject bizSubArea = implItemRel.getDynamicObject("bizsubarea");
        if (bizSubArea == null) {
            sb.append("-");
        } else {
            sb.append(bizSubArea.getLocaleString("name"));
        }

        // The impl item's own name is always the last segment.
        sb.append(" > ").append(implItemRel.getLocaleString("name"));

        ((Label)getView().getControl("route")).setText(sb.toString());
    }

    /**
     * Handles the transaction detail modal closing. Progress restarts only when the task still has
     * a current detail and mid_page_operate was set while the modal was open.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("transdetail".equals(actionId)) {

            // 获取最新的任务信息
            DynamicObject task = initTaskDomainService.getTask(getPkId());

            // 获取当前进度明细
            DynamicObject taskExecInfoDetail = task.getDynamicObject("currentdetail");
            // 若已操作导入导出模板关闭事务明细页面，则重新获取进度信息并启动进度条监听
            if (taskExecInfoDetail != null
                && StringUtils.isNotEmpty(getView().getPageCache().get("mid_page_operate"))) {
                // 刷新任务状态和操作按钮
                cardInit(task);
                // Buttons are redrawn before startProcess, because startProcess then disables the
                // task buttons for the run.
                initPanelBtn(task);

                // Clearing the sign lets a new failure during the restarted run raise its error
                // notice again.
                getView().getPageCache().remove("transaction_detail_sign");
                OperateEnum operateEnum =
                    TaskExecInfoDetailConstants.OPERATION_ENUM_MAP.get(taskExecInfoDetail.getString("operation"));
                ((Label)getView().getControl("currbtn")).setText(operateEnum.getOpName());
                // 缓存编码方便下次进入页面判断
                getView().getPageCache().put("currentoperatebtn", operateEnum.getBtnKey());

                // 设置进度条并启动进度条
                startProcess(taskExecInfoDetail);
            }
        }
    }

}
