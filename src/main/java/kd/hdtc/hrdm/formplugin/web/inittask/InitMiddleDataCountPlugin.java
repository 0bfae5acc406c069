/*
 * Builds the result summary dialog for one operation of an init task, counting the middle-table
 * rows touched by the latest batch run of that operation. After binding, setPanel calls
 * getOperateResultCountVO, which walks from the task's execution detail to the newest root exec
 * task and its child tasks. It then collects the child tasks' middle-table ids and groups those
 * rows by initstatus. The result is cached as JSON in the page cache and written into labels. A
 * click on the export link reads that cache back, hands the failed ids to the middle-table page
 * named by "mid_page_id" and runs its export there. Closing the dialog clears those ids from that
 * page, so afterBindData must run before any click.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.inittask.IInitExecTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.ITaskExecInfoDetailDomainService;
import kd.hdtc.hrdm.business.domain.midtable.IMidTableDomainService;
import kd.hdtc.hrdm.common.bean.TaskInfo;
import kd.hdtc.hrdm.common.bean.vo.OperateResultCountVO;
import kd.hdtc.hrdm.common.enums.OperateEnum;
import kd.hdtc.hrdm.common.util.ConvertUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class InitMiddleDataCountPlugin extends HRDataBaseEdit {
    private static final Log LOG = LogFactory.getLog(InitMiddleDataCountPlugin.class);

    /**
     * Used both as the name of the "count" field read from the root exec task and as the alias of
     * the grouped row count.
     */
    private static final String COUNT = "count";
    private static final String FAIL_DATA_IDS = "failDataIds";
    /**
     * Message templates filled with the operation name in setPanel; ALL_TIP takes two positional
     * arguments, the batch total and then the operation name.
     */
    private String SUCCESS_TIP = ResManager.loadKDString("条数据%s成功",
        "InitMiddleDataCountPlugin_0", "hdtc-hrdm-formplugin");
    private String ALL_SUCCESS_TIP = ResManager.loadKDString("当前任务缓存表中%s成功数据总共",
        "InitMiddleDataCountPlugin_1", "hdtc-hrdm-formplugin");
    private String FAIL_TIP = ResManager.loadKDString("条数据%s失败",
        "InitMiddleDataCountPlugin_2", "hdtc-hrdm-formplugin");
    private String DISCARD_TIP = ResManager.loadKDString("条数据%s被终止",
        "InitMiddleDataCountPlugin_3", "hdtc-hrdm-formplugin");
    private String ALL_TIP = ResManager.loadKDString("本次操作共有%1$s条数据进行%2$s。其中：",
        "InitMiddleDataCountPlugin_4", "hdtc-hrdm-formplugin");

    /**
     * Page-cache key under which setPanel stores the serialized counts, so that click can reuse
     * them without querying again.
     */
    private static final String OPERATERESULTCOUNTVO = "operateResultCountVO";
    private IInitTaskDomainService taskDomainService = ServiceFactory.getService(IInitTaskDomainService.class);
    private ITaskExecInfoDetailDomainService detailDomainService =
        ServiceFactory.getService(ITaskExecInfoDetailDomainService.class);
    private IMidTableDomainService midTableDomainService =
        ServiceFactory.getService(IMidTableDomainService.class);
    private IInitExecTaskDomainService execTaskDomainService =
        ServiceFactory.getService(IInitExecTaskDomainService.class);


    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The caller must pass "curOperateName" as a custom parameter; it becomes the dialog
        // caption.
        e.getFormShowParameter().setCaption((String)e.getFormShowParameter().getCustomParam("curOperateName"));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 失败数据导出
        Label exportLink = this.getControl("exporterrordatalink");
        // Registering the label is what makes click below receive presses on the export link.
        exportLink.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setPanel();
    }

    private void setPanel() {
        // Reads the custom parameters "id" (the init task) and "operateEnum" (an operation name
        // resolved through OperateEnum.getByName); both must be supplied by the page that opens
        // this dialog.
        long taskId = (long)getView().getFormShowParameter().getCustomParam("id");
        String operateEnumStr = (String)getView().getFormShowParameter().getCustomParam("operateEnum");
        // 统计当前批次任务的操作结果
        OperateResultCountVO operateResultCountVO = getOperateResultCountVO(taskId, OperateEnum.getByName(operateEnumStr));
        // 缓存本次操作的结果
        this.getPageCache().put(OPERATERESULTCOUNTVO, SerializationUtils.toJsonString(operateResultCountVO));
        // 设置上面的条数
        setLabel("allsuccessnum", ConvertUtils.toString(operateResultCountVO.getTotalSuccessCount()));
        // The four numbers come from getOperateResultCountVO; the whole-task success total is set
        // above, and these are the current batch's failed, succeeded and discarded counts.
        setLabel("failnum", ConvertUtils.toString(operateResultCountVO.getCurrentFailCount()));
        setLabel("successnum", ConvertUtils.toString(operateResultCountVO.getCurrentSuccessCount()));
        setLabel("discardnum", ConvertUtils.toString(operateResultCountVO.getCurrentDiscardCount()));
        // 设置操作类型
        String itemByName = operateResultCountVO.getOperateEnum().getOpName();
        // For example, with a batch total of 120, ALL_TIP receives 120 for %1$s and the operation
        // name for %2$s, while the other tips receive only the name.
        setLabel("allsuccesslabel", String.format(Locale.ROOT, ALL_SUCCESS_TIP, itemByName));
        setLabel("falilabel", String.format(Locale.ROOT, FAIL_TIP, itemByName));
        setLabel("successlabel", String.format(Locale.ROOT, SUCCESS_TIP, itemByName));
        setLabel("stoplabel", String.format(Locale.ROOT, DISCARD_TIP, itemByName));
        setLabel("alllabel", String.format(Locale.ROOT, ALL_TIP, operateResultCountVO.getCurrentTotalCount(),
            itemByName));
        // The discarded-rows panel is shown only when at least one row was counted as discarded.
        if (operateResultCountVO.getCurrentDiscardCount() <= 0L) {
            getView().setVisible(false, "failedflexpanelap1");
        }
        // The export link is hidden when nothing failed, so click can only fire when there are
        // failed ids to export.
        if (operateResultCountVO.getCurrentFailCount() <= 0L) {
            getView().setVisible(false, "exporterrordatalink");
        }
    }

    private void setLabel(String labelName, String value) {
        ((Label)getView().getControl(labelName)).setText(value);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(key, "exporterrordatalink")) {
            // Depends on setPanel having already cached the counts during afterBindData.
            OperateResultCountVO operateResultCountVO = getOperateResultCountVOFromPageCache();
            IFormView midTableView = getMidTableView();
            // 传送错误的主键id到中间表页面
            midTableView.getPageCache().put(FAIL_DATA_IDS,
                SerializationUtils.toJsonString(operateResultCountVO.getFailDataIdSet()));
            // 调用中间表页面的导出
            midTableView.invokeOperation("export_from_impttpl_hr");
            // The export is queued on another page's view, so its actions are sent through this
            // dialog's view to reach the client in the same request.
            getView().sendFormAction(midTableView);
        }
    }

    private IFormView getMidTableView() {
        String pageId = (String)getView().getFormShowParameter().getCustomParam("mid_page_id");
        // Looks up the already open middle-table page by the page id passed in "mid_page_id"; the
        // result can be null, which beforeClosed checks for.
        return getView().getView(pageId);
    }

    private OperateResultCountVO getOperateResultCountVOFromPageCache() {
        return SerializationUtils.fromJsonString(this.getPageCache().get(OPERATERESULTCOUNTVO),
            OperateResultCountVO.class);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        IFormView midTableView = getMidTableView();
        if (midTableView != null) {
            // Removes the failed ids handed over by click, so the middle-table page keeps no
            // leftover ids after the dialog closes.
            midTableView.getPageCache().remove(FAIL_DATA_IDS);
        }
    }

    /**
     * Gets the counts in four steps: it picks the execution-detail row for the operation, takes
     * the newest root exec task of that row, gathers middle-table ids from its child tasks, and
     * counts those rows by initstatus. It returns zero counts for the operation when no root task
     * or no exec tasks are found.
     */
    OperateResultCountVO getOperateResultCountVO(long taskId, OperateEnum operateEnum) {
        OperateResultCountVO operateResultCountVO = new OperateResultCountVO();
        operateResultCountVO.setOperateEnum(operateEnum);

        DynamicObject[] execInfoDetails = detailDomainService.query(
            "id,execstatus,begindate,enddate,errormsg,errormsg_tag,operation,inittask",
            new QFilter("inittask", "=", taskId).toArray());
        // Keys the task's execution details by their operation code; if two rows share a code, the
        // later one in the array replaces the earlier.
        Map<String, DynamicObject> detailMap =
            Arrays.stream(execInfoDetails).collect(Collectors.toMap(dy -> dy.getString("operation"),
                dy -> dy, (d1, d2) -> d2));
        // Maps the operation to a detail operation code: INITCHECK uses "B", BIZCHECK uses "C",
        // and every other operation uses "D".
        String op = "D";
        if (operateEnum == OperateEnum.INITCHECK) {
            op = "B";
        } else if (operateEnum == OperateEnum.BIZCHECK) {
            op = "C";
        }
        QFilter qFilter = new QFilter("taskexecdetailid", "=",
            detailMap.get(op).getLong("id")).and("pid", "=", 0L);
        DynamicObject[] pTasks = execTaskDomainService.queryExecTaskByIdList(qFilter);
        // Only root exec tasks (pid 0) of that detail row are considered; with none, the
        // zero-count object is returned and nothing is cached from the database.
        if (pTasks.length == 0) {
            LOG.error("current inittask:{}, taskDetailId:{} parent task is empty", taskId, detailMap.get(op).getLong("id"));
            return operateResultCountVO;
        }
        // 找到开始时间最新的父任务
        List<DynamicObject> pTaskList = Arrays.stream(pTasks).sorted(Comparator
            .comparing(dy -> dy.getDate("taskstarttime"))).collect(Collectors.toList());
        // The sort is ascending by taskstarttime, so the last element is the newest run; with
        // start times 09:00 and 10:00 the 10:00 task is picked.
        DynamicObject pExecTask = pTaskList.get(pTaskList.size() - 1);

        // The rows fetched for this parent are scanned both for the pid-0 row, which supplies the
        // middle-table number, and for child rows, which supply the middle-table ids.
        DynamicObject[] execTaskArr = execTaskDomainService.getExecTasksByExecTaskPid(pExecTask.getLong("id"));
        if (ObjectUtils.isEmpty(execTaskArr)) {
            LOG.error("current parent exectask:{} is empty in db", pExecTask.getLong("id"));
            return operateResultCountVO;
        }
        // findParentTask returns the first row with pid 0, and its parsed task info names the
        // middle table to query.
        TaskInfo taskInfo = execTaskDomainService.parseTaskInfo(findParentTask(execTaskArr));
        String midTableNumber = taskInfo.getMidTableNumber();
        // 对operateResultCountVO对象赋值

        // The batch total is the "count" value stored on the chosen root exec task, not a count of
        // middle-table rows.
        operateResultCountVO.setCurrentTotalCount(pExecTask.getInt(COUNT));
        // 拿到本批次子任务的中间表数据id
        List<Long> curBatchMidTblIdList = new ArrayList<>();
        // Only child rows (pid not 0) contribute ids, so the query below is limited to the records
        // handled by this batch.
        for (DynamicObject execTask : execTaskArr) {
            if (execTask.getLong("pid") != 0) {
                TaskInfo sonTaskInfo = execTaskDomainService.parseTaskInfo(execTask);
                curBatchMidTblIdList.addAll(sonTaskInfo.getMidTblIdList());
            }
        }
        // The middle-table query needs both conditions: the row must belong to this init task and
        // be one of the current batch's ids.
        QFilter curBatchMidTblIdQFilter = new QFilter("id", "in", curBatchMidTblIdList);
        QFilter[] filters = new QFilter("hrdmtaskid", "=", taskId).and(curBatchMidTblIdQFilter).toArray();
        String queryFields = String.join(",", "id", "initstatus");
        // The query key includes the task id, so it differs from one task to another.
        String algoKey = "query_midtbl_info_task" + taskId;
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, midTableNumber,
            queryFields, filters, null)) {
            // Groups the selected rows by initstatus, giving one row per status with its number of
            // records under the alias COUNT.
            try (DataSet resultSet = dataSet
                .groupBy(new String[] {"initstatus"})
                .count(COUNT).finish()) {
                for (Row row : resultSet) {
                    Integer count = row.getInteger(COUNT);
                    String initStatus = row.getString("initstatus");
                    // The checks run in order: any status in the operation's handle list counts as
                    // discarded, and these counts are added together. For example, two handle
                    // statuses with 3 and 4 rows give a discarded count of 7.
                    if (operateEnum.getHandleStatusList().contains(initStatus)) {
                        long currentDiscardCount = operateResultCountVO.getCurrentDiscardCount();
                        operateResultCountVO.setCurrentDiscardCount(currentDiscardCount + count);
                    } else if (HRStringUtils.equals(initStatus, operateEnum.getSuccessStatus())) {
                        // Each status appears only once after grouping, so assigning the success
                        // count directly is enough.
                        operateResultCountVO.setCurrentSuccessCount(count);
                    } else if (HRStringUtils.equalsAny(initStatus, operateEnum.getErrorStatus(), operateEnum.getRelatedErrorStatus())) {
                        // 失败与关联失败合并统计
                        operateResultCountVO.setCurrentFailCount(operateResultCountVO.getCurrentFailCount() + count);
                        // 记录失败数据的主键
                        Set<Long> failDataIdSet = getFailDataIdSet(taskId, midTableNumber, operateEnum);
                        // Failed rows of earlier batches are left out, so the ids match the count.
                        failDataIdSet.retainAll(curBatchMidTblIdList);
                        operateResultCountVO.getFailDataIdSet().addAll(failDataIdSet);
                    }
                }
            }
        }
        // The "all success" figure counts every middle-table row of the task with the success
        // status, across all batches.
        operateResultCountVO.setTotalSuccessCount(
            getTotalSuccessCount(taskId, midTableNumber, operateEnum).intValue());
        return operateResultCountVO;
    }

    /**
     * 找到父任务id为0的父任务
     *
     * @param execTaskArr 所有父子任务
     * @return  父任务
     */
    private DynamicObject findParentTask(DynamicObject[] execTaskArr) {
        // Returns the first row whose pid is 0, or null when the array holds no such row.
        for (DynamicObject task : execTaskArr) {
            if (task.getLong("pid") == 0) {
                return task;
            }
        }
        return null;
    }

    /**
     * 获取缓存表中基准任务下执行成功的数据总量
     *
     * @param taskId      基准任务id
     * @param midTableNumber 中间表编码
     * @param operateEnum 操作类型
     * @return 总量
     */
    private Integer getTotalSuccessCount(Long taskId, String midTableNumber, OperateEnum operateEnum) {

        // The success count is filtered only by task id and status, with no batch restriction.
        QFilter totalFilter = new QFilter("hrdmtaskid", "=", taskId);
        QFilter totalSuccessFilter =
            totalFilter.and(new QFilter("initstatus", "=", operateEnum.getSuccessStatus()));
        // 查询中间表中当前任务成功的数据条数
        return midTableDomainService.queryCount(midTableNumber, totalSuccessFilter.toArray());
    }

    /**
     * 获取当前任务失败数据的主键
     *
     * @param taskId         基准任务的id
     * @param midTableNumber   中间表编码
     * @param operateEnum  操作类型
     */
    private Set<Long> getFailDataIdSet(Long taskId, String midTableNumber, OperateEnum operateEnum) {
        // Selects rows of the task whose initstatus is either the operation's error status or its
        // related-error status, matching how the failed count is summed.
        QFilter totalFilter = new QFilter("hrdmtaskid", "=", taskId);
        QFilter failDataFilter = totalFilter.and(
            new QFilter("initstatus", "in",
                Lists.newArrayList(operateEnum.getErrorStatus(),
                    operateEnum.getRelatedErrorStatus())));
        // 收集失败的主键
        return midTableDomainService.getErrorDataPkIdSet(midTableNumber, failDataFilter);
    }
}
