/*
 * Backs the list of execution tasks for one data-import run, where the row with pid 0 is the total
 * task and the other rows are its subtasks. The constructor fetches two domain services and maps
 * the "retry" and "skip" operate keys to handlers, which afterDoOperation calls after the platform
 * finishes the operation. Retry collects eligible tasks from the selection or from the whole run,
 * checks the retry interval, sets the import task status and hands the tasks to the exec-task
 * service. Skip discards service-exception tasks, cascading from a selected total task to its D
 * and G subtasks. Both handlers put the operate key in the parent view's page cache and refresh
 * the list, and hyperlink clicks open the row's result text in a large-text form.
 */
package kd.hdtc.hrdm.formplugin.web.commmodule;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.ObjectUtils;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.inittask.IInitExecTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.common.bean.TaskInfo;
import kd.hdtc.hrdm.common.constants.HRDMConstants;
import kd.hdtc.hrdm.common.constants.InitExecTaskConstants;
import kd.hdtc.hrdm.common.enums.OperateEnum;
import kd.hdtc.hrdm.common.util.DateUtils;
import kd.hdtc.hrdm.formplugin.web.utils.FormUtils;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
* @description 数据导入任务执行页面 列表插件
*
* <p>hdtc/kd.hdtc.hrdm.formplugin.web.commmodule.InitExecTaskListPlugin
 */
public final class InitExecTaskListPlugin extends HRDataBaseList {

    /** LOG 信息 */
    private static Log LOG = LogFactory.getLog(InitExecTaskListPlugin.class);

    /** 响应操作 */
    private Map<String, Consumer<AfterDoOperationEventArgs>> afterDoOperationMap;

    /** 引入initExecTaskDomainService 服务 */
    private IInitExecTaskDomainService execTaskDomainService;

    /** 引入initTaskDomainService 服务 */
    private IInitTaskDomainService initTaskDomainService;

    /**
     * Services are fetched from ServiceFactory once per plugin instance; operate keys not put into
     * afterDoOperationMap are ignored by afterDoOperation, so a new operation needs its own entry
     * here.
     */
    public InitExecTaskListPlugin() {
        afterDoOperationMap = Maps.newHashMap();
        execTaskDomainService =
                ServiceFactory.getService(IInitExecTaskDomainService.class);
        initTaskDomainService =
                ServiceFactory.getService(IInitTaskDomainService.class);
        // The keys must match the list's operate keys exactly: "retry" runs doRetryTask and "skip"
        // runs doDiscardTask.
        afterDoOperationMap.put("retry", this::doRetryTask);
        afterDoOperationMap.put("skip", this::doDiscardTask);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        // Rows are ordered by index ascending; the order is set on the event before
        // super.setFilter handles it.
        e.setOrderBy("index asc");
        super.setFilter(e);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs eventArgs) {
        // The base handling runs first, and an unknown key falls back to a no-op consumer, so no
        // null check is needed.
        super.afterDoOperation(eventArgs);
        afterDoOperationMap
                .getOrDefault(eventArgs.getOperateKey(), e -> {})
                .accept(eventArgs);
    }

    /**
     * 对数据重试任务操作： 1. 只有总任务时，重试总任务； 2. 有选中的子任务时，从选中的任务中取可重试的任务； 3. 否则从全部任务中取可重试的任务。
     */
    private void doRetryTask(AfterDoOperationEventArgs eventArgs) {
        // Primary keys are cast to Long, so the list key must hold a long value; an empty
        // selection gives an empty id list and, unless the run holds only the total task, control
        // reaches the last branch below.
        List<Long> taskIdList =
                getSelectedRows().stream()
                        .map(ListSelectedRow::getPrimaryKeyValue)
                        .map(Long.class::cast)
                        .collect(Collectors.toList());
        LOG.info("doRetryTask, execTaskIds:{}", taskIdList);
        DynamicObject[] selectExecTaskArr = execTaskDomainService.queryExecTaskByIdList(taskIdList);
        // The run's total task id comes from the form's "pid" custom parameter, and the first
        // branch expects the total task to be among the tasks loaded with it.
        Long pid = (Long) this.getView().getFormShowParameter().getCustomParam("pid");
        DynamicObject[] allExecTaskArr = execTaskDomainService.getExecTasksByExecTaskPid(pid);
        List<DynamicObject> retryList = new ArrayList<>();
        // Case 1: the run holds a single task and it is the total task, so only it is retried, and
        // only if its status is in RETRY_TASKSTATUS_LIST; otherwise a tip is shown and nothing
        // changes.
        if ((allExecTaskArr.length == 1) && (allExecTaskArr[0].getLong("pid") == 0L)) {
            // 只有总任务
            if (!InitExecTaskConstants.RETRY_TASKSTATUS_LIST.contains(allExecTaskArr[0].getString("taskstatus"))) {
                this.getView()
                        .showTipNotification(
                            ResManager.loadKDString(
                                "只有事务状态为处理中、服务异常的数据才能重试，请重新选择。", "InitExecTaskListPlugin_5", "hdtc-hrdm-formplugin", new Object[0]));
                return;
            }
            retryList.add(allExecTaskArr[0]);
        } else if ((null != selectExecTaskArr) && (selectExecTaskArr.length > 0)) {
            // Case 2: at least one selected subtask (pid not 0) must have a retriable status;
            // selected total-task rows never count. Example: selecting only the total task gives
            // count 0 and the tip.
            long count =
                    Arrays.stream(selectExecTaskArr)
                        .filter(execTask -> execTask.getLong("pid") != 0L)
                        .filter(
                            execTask ->
                                InitExecTaskConstants.RETRY_TASKSTATUS_LIST.contains(execTask.getString("taskstatus")))
                        .count();
            if (count <= 0L) {
                this.getView()
                        .showTipNotification(
                            ResManager.loadKDString(
                                "只有事务状态为处理中、服务异常的数据才能重试，请重新选择。", "InitExecTaskListPlugin_5", "hdtc-hrdm-formplugin", new Object[0]));
                return;
            }
            // getCanRetryTask then narrows the selection by import version, with isAllSelect
            // false.
            retryList = getCanRetryTask(selectExecTaskArr, false);
        } else {
            // Case 3: nothing usable is selected, so the whole run is scanned with isAllSelect
            // true, which turns on the waiting-only rule of isPartWaiting.
            retryList = getCanRetryTask(allExecTaskArr, true);
        }
        // Any branch can end empty, for example an import version that getCanRetryTask does not
        // handle.
        if (CollectionUtils.isEmpty(retryList)) {
            this.getView()
                    .showTipNotification(
                        ResManager.loadKDString(
                            "无可重试数据。", "InitExecTaskListPlugin_0", "hdtc-hrdm-formplugin", new Object[0]));
            return;
        }
        // 校验重试时间，异常则直接返回
        if (hasRetryTimeError(retryList)) {
            // hasRetryTimeError shows its own error, so the method returns here before any state
            // is changed.
            return;
        }
        // 更新页面状态。
        this.getView()
                .getParentViewNoPlugin()
                .getPageCache()
                .put("mid_page_operate", eventArgs.getOperateKey());
        // 更新数据导入任务状态
        changeInitTaskStatus(retryList);
        // The import task status is saved before retry is called, so it stays changed even when
        // retry returns false; the list is refreshed on both outcomes.
        if (execTaskDomainService.retry(retryList, true)) {
            this.getView()
                    .showSuccessNotification(
                        ResManager.loadKDString(
                            "重试成功。", "InitExecTaskListPlugin_1", "hdtc-hrdm-formplugin", new Object[0]));
            this.getView().invokeOperation("refresh");
        } else {
            this.getView()
                    .showErrorNotification(
                        ResManager.loadKDString(
                            "重试失败。", "InitExecTaskListPlugin_2", "hdtc-hrdm-formplugin", new Object[0]));
            this.getView().invokeOperation("refresh");
        }
    }

    /** 将数据导入任务的状态置为B */
    private void changeInitTaskStatus(List<DynamicObject> retryList) {
        // Only the first retried task's batchnumber is used as the import task id; retryList is
        // never empty here because doRetryTask returns earlier on empty.
        long initTaskId = retryList.get(0).getLong("batchnumber");
        DynamicObject task = initTaskDomainService.getTask(initTaskId);
        task.set("taskstatus", "B");
        initTaskDomainService.save(task);
    }

    /**
     * 获取可重试的任务
     *
     * @param execTaskArr 任务数据对象数组
     * @param isAllSelect 是否是全选失败任务
     * @return 重试任务
     */
    private List<DynamicObject> getCanRetryTask(
        DynamicObject[] execTaskArr, boolean isAllSelect) {
        // retryTaskList is handed to the helpers and filled in place; a null or empty array
        // returns it empty at once.
        List<DynamicObject> retryTaskList = Lists.newArrayList();
        if (ObjectUtils.isEmpty(execTaskArr)) {
            return retryTaskList;
        }
        // The total task decides the rules: its parsed TaskInfo gives the import history version
        // and the tree-model map, and its operatetype gives the operation.
        DynamicObject parentTask = findTotalTask(execTaskArr);
        TaskInfo taskInfo = execTaskDomainService.parseTaskInfo(parentTask);
        OperateEnum operate =
                OperateEnum.getOperateEnumByOperateType(parentTask.getString("operatetype"));
        // 按导入历史版本区分重试范围
        if (HRStringUtils.equals(taskInfo.getImportHisVersion(), "0")) {
            if (taskInfo.getTreeModelResultMap().containsKey(Boolean.TRUE)
                && HRDMConstants.BIZ_OPERATION_SET.contains(operate)) {
                return getTreeModelRetryTaskList(execTaskArr, isAllSelect, retryTaskList);
            }
            return getGeneralRetryTaskList(execTaskArr, isAllSelect, retryTaskList);
        } else if (HRStringUtils.equals(taskInfo.getImportHisVersion(), "1")) {
            return getGeneralRetryTaskList(execTaskArr, isAllSelect, retryTaskList);
        } else if (HRStringUtils.equals(taskInfo.getImportHisVersion(), "2")) {
            DynamicObject[] allExecTaskArr = execTaskArr;
            // For a selection, version "2" ignores which rows were picked and reloads all tasks
            // of the run's total task before filtering.
            if (!isAllSelect) {
                long pid = parentTask.getLong("id");
                allExecTaskArr = execTaskDomainService.getExecTasksByExecTaskPid(pid);
            }
            Arrays.stream(allExecTaskArr)
                .filter(execTask -> execTask.getLong("pid") != 0L)
                .filter(task ->
                            InitExecTaskConstants.RETRY_TASKSTATUS_LIST2.contains(task.getString("taskstatus")))
                .forEach(retryTaskList::add);
        }
        return retryTaskList;
    }

    private List<DynamicObject> getTreeModelRetryTaskList(
        DynamicObject[] execTaskArr, boolean isAllSelect, List<DynamicObject> retryTaskList) {
        // When the whole run is scanned and every relevant subtask is D, only the first D subtask
        // is returned; otherwise the first subtask in RETRY_TASKSTATUS_LIST is. Either way at most
        // one task is returned, in array order.
        if (isAllSelect && isPartWaiting(execTaskArr)) {
            Optional<DynamicObject> first =
                    Arrays.stream(execTaskArr)
                            .filter(execTask -> execTask.getLong("pid") != 0L)
                            .filter(
                                task -> HRStringUtils.equals(task.getString("taskstatus"), "D"))
                            .findFirst();
            if (first.isPresent()) {
                retryTaskList.add(first.get());
            }
            return retryTaskList;
        }
        Optional<DynamicObject> first =
                Arrays.stream(execTaskArr)
                        .filter(execTask -> execTask.getLong("pid") != 0L)
                        .filter(
                            task ->
                                InitExecTaskConstants.RETRY_TASKSTATUS_LIST.contains(task.getString("taskstatus")))
                        .findFirst();
        if (first.isPresent()) {
            retryTaskList.add(first.get());
        }
        return retryTaskList;
    }

    private List<DynamicObject> getGeneralRetryTaskList(
        DynamicObject[] execTaskArr, boolean isAllSelect, List<DynamicObject> retryTaskList) {
        // Status choice is the same as in getTreeModelRetryTaskList, but every matching subtask is
        // added instead of only the first.
        if (isAllSelect && isPartWaiting(execTaskArr)) {
            Arrays.stream(execTaskArr)
                    .filter(execTask -> execTask.getLong("pid") != 0L)
                    .filter(task -> HRStringUtils.equals(task.getString("taskstatus"), "D"))
                    .forEach(retryTaskList::add);
            return retryTaskList;
        }
        Arrays.stream(execTaskArr)
                .filter(execTask -> execTask.getLong("pid") != 0L)
                .filter(
                    task ->
                        InitExecTaskConstants.RETRY_TASKSTATUS_LIST.contains(task.getString("taskstatus")))
                .forEach(retryTaskList::add);
        return retryTaskList;
    }

    /** 判断子任务中除系统重启重试状态外的是否全部为D状态 */
    private boolean isPartWaiting(DynamicObject[] execTaskArr) {
        // Subtasks in SYSTEM_RESTART_RETRY_TASKSTATUS_LIST are dropped before the check, and
        // allMatch on an empty stream is true, so a run with no other subtasks counts as waiting.
        // Example: statuses D, D and a restart status give true; D and G give false.
        return Arrays.stream(execTaskArr)
                .filter(execTask -> execTask.getLong("pid") != 0L)
                .map(execTask -> execTask.getString("taskstatus"))
                .filter(
                    status ->
                        !InitExecTaskConstants.SYSTEM_RESTART_RETRY_TASKSTATUS_LIST.contains(status))
                .allMatch(status -> HRStringUtils.equals(status, "D"));
    }

    /**
     * 校验重试时间间隔
     *
     * @param retryList 重试任务
     * @return true:存在重试时间异常， false:无异常
     */
    private boolean hasRetryTimeError(List<DynamicObject> retryList) {
        // A single now is used for the whole loop so every task is measured against the same
        // instant; the first task found too recent stops the check.
        Date now = new Date();
        for (DynamicObject dy : retryList) {
            String taskStatus = dy.getString("taskstatus");
            // Tasks in status G are exempt from the interval check.
            if (HRStringUtils.equals(taskStatus, "G")) {
                continue;
            }
            // The interval starts at lastretrytime, or at taskstarttime for a task that has never
            // been retried.
            Date startDate = dy.getDate("lastretrytime");
            if (startDate == null) {
                startDate = dy.getDate("taskstarttime");
            }
            // A null or zero difference from DateUtils.getSubMinute never blocks; any other value
            // below RETRY_WAIT_MINUTES blocks the whole retry, not just this task.
            Long subMinute = DateUtils.getSubMinute(startDate, now);
            if (!Objects.isNull(subMinute)
                && (subMinute != 0L)
                && subMinute < InitExecTaskConstants.RETRY_WAIT_MINUTES) {
                this.getView()
                        .showErrorNotification(
                            ResManager.loadKDString(
                                "请避免频繁操作，每次事务重试请间隔10分钟。", "InitExecTaskListPlugin_6", "hdtc-hrdm-formplugin", new Object[0]));
                return true;
            }
        }
        return false;
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling stops the default hyperlink action, so only the large-text form opens.
        args.setCancel(true);
        openLargeMsgForm(args);
    }

    private void openLargeMsgForm(HyperLinkClickArgs args) {
        // The event source must be a BillList; its entity id and focused row pk select whose
        // "result" field is shown.
        BillList source = (BillList) args.getHyperLinkClickEvent().getSource();
        FormUtils.getInstance()
                .openLargeText(
                    source.getEntityId(),
                    "result",
                    this.getView(),
                    source.getFocusRowPkId(),
                    "0");
    }

    /**
     * 对数据操作跳过： 1. 只有服务异常的数据可以跳过 2. 选中总任务时，其下状态为D、G的子任务一并跳过 3. 跳过后刷新列表
     */
    private void doDiscardTask(AfterDoOperationEventArgs eventArgs) {
        ListSelectedRowCollection selectedRows = getSelectedRows();
        List<Long> taskIdList =
                selectedRows.stream()
                        .map(ListSelectedRow::getPrimaryKeyValue)
                        .map(Long.class::cast)
                        .collect(Collectors.toList());
        DynamicObject[] execTaskArr = execTaskDomainService.queryExecTaskByIdList(taskIdList);
        // Only selected rows in status G are candidates; if none are G a tip is shown and nothing
        // is discarded.
        List<DynamicObject> preHandleList =
                Stream.of(execTaskArr)
                        .filter(dy -> HRStringUtils.equals(dy.getString("taskstatus"), "G"))
                        .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(preHandleList)) {
            this.getView()
                    .showTipNotification(
                        ResManager.loadKDString(
                            "只有服务异常的数据可以跳过。", "InitExecTaskListPlugin_3", "hdtc-hrdm-formplugin", new Object[0]));
            return;
        }
        // 选中的若含总任务，需查询其下状态为D、G的子任务一并跳过
        Optional<DynamicObject> ptaskOptional =
                preHandleList.stream().filter(execTask -> execTask.getLong("pid") == 0L).findAny();
        if (ptaskOptional.isPresent()) {
            QFilter pidQFilter = new QFilter("pid", "=", ptaskOptional.get().getLong("id"));
            QFilter statusQFilter = new QFilter("taskstatus", "in", Lists.newArrayList("D", "G"));
            execTaskArr =
                    execTaskDomainService.queryExecTaskByIdList(pidQFilter.and(statusQFilter));
            preHandleList = Arrays.stream(execTaskArr).collect(Collectors.toList());
            preHandleList.add(ptaskOptional.get());
        }
        try {
            // 更新页面状态。
            this.getView()
                    .getParentViewNoPlugin()
                    .getPageCache()
                    .put("mid_page_operate", eventArgs.getOperateKey());
            // Only KDBizException is caught, showing its message and refreshing, while other
            // exceptions propagate; the page-cache write above stays in place even when the
            // discard fails.
            execTaskDomainService.discardExecTask(preHandleList);
            this.getView()
                    .showSuccessNotification(
                        ResManager.loadKDString(
                            "跳过成功。", "InitExecTaskListPlugin_4", "hdtc-hrdm-formplugin", new Object[0]));
            this.getView().invokeOperation("refresh");
        } catch (KDBizException ex) {
            LOG.error(ex);
            this.getView().showErrorNotification(ex.getMessage());
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 查找总任务，所给任务中没有时按首个任务的pid查询
     *
     * @param taskDyArr 待判定任务对象
     * @return pid=0的dy对象，查询不到时返回空对象
     */
    private DynamicObject findTotalTask(DynamicObject[] taskDyArr) {
        // The total task is the first entry with pid 0; otherwise it is looked up by the first
        // task's pid, so the array must be non-empty, which getCanRetryTask ensures.
        for (DynamicObject task : taskDyArr) {
            if (task.getLong("pid") == 0L) {
                return task;
            }
        }
        Long pid = taskDyArr[0].getLong("pid");
        QFilter qFilter = new QFilter("id", "=", pid);
        DynamicObject[] pTasks = execTaskDomainService.queryExecTaskByIdList(qFilter);
        if (HRArrayUtils.isEmpty(pTasks)) {
            // An empty DynamicObject is returned when no parent is found, and getCanRetryTask
            // passes it unchanged to parseTaskInfo.
            return new DynamicObject();
        } else {
            return pTasks[0];
        }
    }
}
