/*
 * Runs one operation (init check, business check, sync) on a migration task's middle-table rows
 * as an exec-task run: a total task (pid 0) and child tasks of at most the migration object's
 * batch size. Each child handles its rows against the import template of the middle table and
 * writes their initstatus and initerrormsg. When no child is left the run's execution detail is
 * finished; a child that fails as a whole (service error) marks the detail as failed. All of it
 * runs in the calling thread.
 */
package kd.hdtc.hrdm.business.service.handle;

import com.alibaba.fastjson.JSON;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.TextProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.inittask.IInitExecTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.ITaskExecInfoDetailDomainService;
import kd.hdtc.hrdm.common.bean.TaskInfo;
import kd.hdtc.hrdm.common.constants.TaskExecInfoDetailConstants;
import kd.hdtc.hrdm.common.enums.OperateEnum;
import kd.hdtc.hrdm.common.exception.KDHrdmException;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractMidTablePageHandle {

    /** Exec-task statuses of a child that needs no more work: done, skipped. */
    private static final List<String> DONE_STATUS_LIST = Arrays.asList("C", "E");

    /** Rows per child task when the migration object sets no batch size. */
    private static final int DEFAULT_BATCH_SIZE = 1000;

    protected final MidTableHandleInfo info;

    /** The operation this handle runs, and the filter on the initstatus of the rows it takes. */
    private final OperateEnum operate;

    private final QFilter rowFilter;

    /** Business entity of the template, its runtime type, imported head fields and unique keys. */
    protected String bizEntity;

    protected MainEntityType bizType;

    protected List<DynamicObject> fieldRows;

    protected List<String> uniqueKeys;

    /** Migration object of the task: history mode (importhisversion) and write-in operations. */
    protected DynamicObject implItem;

    /** Handle of the operation over the task rows matching rowFilter. */
    protected AbstractMidTablePageHandle(MidTableHandleInfo info, OperateEnum operate, QFilter rowFilter) {
        this.info = info;
        this.operate = operate;
        this.rowFilter = rowFilter;
    }

    /** Checks or syncs one row, adding each reason it fails to errors. */
    protected abstract void handleRow(DynamicObject row, List<String> errors);

    /**
     * Creates the run over the task's rows, makes it and its detail the task's current ones and
     * runs it.
     */
    public void handle() {
        loadTemplate();
        long taskId = info.getTaskId();
        IInitTaskDomainService taskService = ServiceFactory.getService(IInitTaskDomainService.class);
        DynamicObject task = taskService.getTask(taskId);
        DynamicObject[] details = ServiceFactory.getService(ITaskExecInfoDetailDomainService.class)
            .query(TaskExecInfoDetailConstants.DETAIL_FIELDS, new QFilter("inittask", "=", taskId)
                .and(new QFilter("operation", "=", operate.getOperateType())).toArray());
        DynamicObject detail = details[0];
        List<Long> ids = Arrays.stream(new HRBaseServiceHelper(info.getMidTableNumber()).query("id",
                new QFilter("hrdmtaskid", "=", taskId).and(rowFilter).toArray()))
            .map(row -> row.getLong("id")).collect(Collectors.toList());
        int batchSize = implItem.getInt("batchdatavolume") <= 0 ? DEFAULT_BATCH_SIZE : implItem.getInt("batchdatavolume");
        String hisVersion = StringUtils.defaultIfEmpty(implItem.getString("importhisversion"), "0");

        DynamicObject total = newExecTask(0L, 0, ids, detail, hisVersion);
        SaveServiceHelper.save(new DynamicObject[] {total});
        List<DynamicObject> run = Lists.newArrayList(total);
        List<List<Long>> batches = Lists.partition(ids, batchSize);
        for (int i = 0; i < batches.size(); i++) {
            run.add(newExecTask(total.getLong("id"), i + 1, batches.get(i), detail, hisVersion));
        }
        SaveServiceHelper.save(run.subList(1, run.size()).toArray(new DynamicObject[0]));

        if ("A".equals(task.getString("taskstatus"))) {
            task.set("taskstatus", "B");
        }
        task.set("currentdetail", detail);
        task.set("exectask", total);
        task.set("modifier", RequestContext.get().getCurrUserId());
        task.set("modifytime", new Date());
        taskService.save(task);
        execute(run);
    }

    private DynamicObject newExecTask(long pid, int index, List<Long> ids, DynamicObject detail, String hisVersion) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.setMidTableNumber(info.getMidTableNumber());
        taskInfo.setMidTblIdList(new ArrayList<>(ids));
        taskInfo.setImportHisVersion(hisVersion);
        DynamicObject execTask = BusinessDataServiceHelper.newDynamicObject("hrdm_exectask");
        execTask.set("pid", pid);
        execTask.set("index", index);
        execTask.set("taskstatus", pid == 0L ? "B" : "D");
        execTask.set("batchnumber", info.getTaskId());
        execTask.set("operatetype", operate.getOperateType());
        execTask.set("taskexecdetailid", detail.getLong("id"));
        execTask.set("count", ids.size());
        execTask.set("taskstarttime", new Date());
        execTask.set("taskinfo", JSON.toJSONString(taskInfo));
        return execTask;
    }

    /**
     * Runs the waiting (D) children of the runs the tasks belong to, as the background dispatcher
     * would, then ends each run: done when every child is done or skipped (the detail is
     * finished), failed when a child ended in a service error (the detail takes the error).
     */
    public static void execute(List<DynamicObject> execTasks) {
        execTasks.stream().map(execTask -> execTask.getLong("pid") == 0L ? execTask.getLong("id") : execTask.getLong("pid"))
            .distinct().forEach(AbstractMidTablePageHandle::runAndFinish);
    }

    private static void runAndFinish(long totalId) {
        IInitExecTaskDomainService execTaskService = ServiceFactory.getService(IInitExecTaskDomainService.class);
        Arrays.stream(execTaskService.getExecTasksByExecTaskPid(totalId))
            .filter(execTask -> execTask.getLong("pid") != 0L && "D".equals(execTask.getString("taskstatus")))
            .forEach(AbstractMidTablePageHandle::runChild);
        Map<Boolean, List<DynamicObject>> run = Arrays.stream(execTaskService.getExecTasksByExecTaskPid(totalId))
            .collect(Collectors.partitioningBy(execTask -> execTask.getLong("pid") == 0L));
        List<String> statuses = run.get(false).stream().map(t -> t.getString("taskstatus")).collect(Collectors.toList());
        boolean done = DONE_STATUS_LIST.containsAll(statuses);
        if (!done && !statuses.contains("G")) {
            return;
        }
        DynamicObject total = run.get(true).get(0);
        total.set("taskstatus", done ? "C" : "G");
        total.set("taskendtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {total});
        ITaskExecInfoDetailDomainService detailService = ServiceFactory.getService(ITaskExecInfoDetailDomainService.class);
        DynamicObject[] details = detailService.query(TaskExecInfoDetailConstants.DETAIL_FIELDS,
            new QFilter("id", "=", total.getLong("taskexecdetailid")).toArray());
        if (done) {
            detailService.finish(total.getLong("batchnumber"), details[0]);
        } else {
            details[0].set("execstatus", "3");
            HrdmDynamicObjectUtils.setBigText(details[0], "errormsg", ResManager.loadKDString(
                "部分事务服务异常，请在事务明细中查看。", "AbstractMidTablePageHandle_0", "hdtc-hrdm-business"));
            detailService.save(details);
        }
    }

    /** Handles the rows of one child task; a failure of the whole child is a service error. */
    private static void runChild(DynamicObject execTask) {
        TaskInfo taskInfo = ServiceFactory.getService(IInitExecTaskDomainService.class).parseTaskInfo(execTask);
        MidTableHandleInfo handleInfo = new MidTableHandleInfo(execTask.getLong("batchnumber"), taskInfo.getMidTableNumber());
        OperateEnum operateType = OperateEnum.getOperateEnumByOperateType(execTask.getString("operatetype"));
        AbstractMidTablePageHandle handle = operateType == OperateEnum.INITCHECK ? new InitValidatePageHandle(handleInfo)
            : operateType == OperateEnum.BIZCHECK ? new BizValidatePageHandle(handleInfo) : new SyncBizTablePageHandle(handleInfo);
        try {
            handle.handleRows(taskInfo.getMidTblIdList());
            execTask.set("taskstatus", "C");
            HrdmDynamicObjectUtils.setBigText(execTask, "result", null);
        } catch (RuntimeException e) {
            execTask.set("taskstatus", "G");
            HrdmDynamicObjectUtils.setBigText(execTask, "result", String.valueOf(e.getMessage()));
        }
        execTask.set("taskendtime", new Date());
        SaveServiceHelper.save(new DynamicObject[] {execTask});
    }

    /**
     * Handles the rows with these ids, leaving alone those the operation does not touch (e.g.
     * discarded since the run began).
     */
    private void handleRows(List<Long> ids) {
        loadTemplate();
        DynamicObject[] rows = Arrays.stream(new HRBaseServiceHelper(info.getMidTableNumber())
                .query(new QFilter("id", "in", ids).toArray()))
            .filter(row -> !operate.getHandleStatusList().contains(row.getString("initstatus")))
            .toArray(DynamicObject[]::new);
        Date now = new Date();
        for (DynamicObject row : rows) {
            List<String> errors = new ArrayList<>();
            handleRow(row, errors);
            row.set("initstatus", errors.isEmpty() ? operate.getSuccessStatus() : operate.getErrorStatus());
            HrdmDynamicObjectUtils.setBigText(row, "initerrormsg", errors.isEmpty() ? null : String.join("\n", errors));
            row.set("modifytime", now);
        }
        SaveServiceHelper.save(rows);
    }

    /**
     * Reads the import template of the middle table: its business entity, the imported fields
     * under the bill head (key = the row's numberalias) and the unique-key aliases; and the task's
     * migration object.
     */
    private void loadTemplate() {
        DynamicObject template = new HRBaseServiceHelper("hrdm_importtemp")
            .queryOne(new QFilter("intermediatetable", "=", info.getMidTableNumber()).toArray());
        if (template == null || template.getDynamicObject("entityobjscope") == null) {
            throw new KDHrdmException(ResManager.loadKDString("中间表“%1$s”没有关联实体对象的导入模板。",
                "AbstractMidTablePageHandle_1", "hdtc-hrdm-business", info.getMidTableNumber()));
        }
        bizEntity = template.getDynamicObject("entityobjscope").getString("number");
        bizType = EntityMetadataCache.getDataEntityType(bizEntity);
        DynamicObjectCollection tree = template.getDynamicObjectCollection("treeentryentity");
        long headId = tree.stream().filter(row -> "billhead".equals(row.getString("entitynumber")))
            .map(row -> row.getLong("id")).findFirst().orElse(-1L);
        fieldRows = tree.stream()
            .filter(row -> row.getLong("pid") == headId && row.getBoolean("isfield") && row.getBoolean("isimport"))
            .collect(Collectors.toList());
        uniqueKeys = Splitter.on(',').trimResults().omitEmptyStrings()
            .splitToList(StringUtils.defaultString(template.getString("uniquestring")));
        implItem = ServiceFactory.getService(IInitTaskDomainService.class).getTask(info.getTaskId()).getDynamicObject("implitemrel");
    }

    /** The business record holding the row's unique-key values; null when none does or without unique key. */
    protected DynamicObject loadBizRecord(Map<String, Object> values) {
        QFilter bizFilter = null;
        for (DynamicObject field : fieldRows) {
            if (uniqueKeys.contains(field.getString("numberalias"))) {
                Object value = values.get(field.getString("entitynumber"));
                QFilter filter = value instanceof DynamicObject
                    ? new QFilter(field.getString("entitynumber") + ".id", "=", ((DynamicObject) value).getPkValue())
                    : new QFilter(field.getString("entitynumber"), "=", value);
                bizFilter = bizFilter == null ? filter : bizFilter.and(filter);
            }
        }
        return bizFilter == null ? null : BusinessDataServiceHelper.loadSingle(bizEntity, bizFilter.toArray());
    }

    /**
     * Business values of the row's template fields by business field key (null when empty after
     * the template default); a value that does not fit its field adds a reason to errors.
     * Referenced records are looked up (by the field's import property) when findRef holds.
     */
    protected Map<String, Object> toBizValues(DynamicObject row, List<String> errors, Predicate<DynamicObject> findRef) {
        Map<String, Object> values = new HashMap<>();
        for (DynamicObject field : fieldRows) {
            try {
                values.put(field.getString("entitynumber"), toBizValue(row, field, findRef.test(field)));
            } catch (KDHrdmException e) {
                errors.add(e.getMessage());
            }
        }
        return values;
    }

    private Object toBizValue(DynamicObject row, DynamicObject field, boolean findRef) {
        Object raw = row.get(field.getString("numberalias"));
        if (raw != null && !(raw instanceof String)) {
            return raw;
        }
        String text = StringUtils.defaultIfEmpty(StringUtils.trim((String) raw), field.getString("defaultvalue"));
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        IDataEntityProperty prop = bizType.getAllFields().get(field.getString("entitynumber"));
        String caption = field.getString("entityname");
        try {
            if (prop instanceof ComboProp) {
                Set<String> items = ((ComboProp) prop).getComboItems().stream().map(ValueMapItem::getValue).collect(Collectors.toSet());
                if (!items.containsAll(Splitter.on(',').omitEmptyStrings().splitToList(text))) {
                    throw new KDHrdmException(ResManager.loadKDString("“%1$s”的值“%2$s”不在下拉选项中。",
                        "AbstractMidTablePageHandle_2", "hdtc-hrdm-business", caption, text));
                }
            } else if (prop instanceof IBasedataField && findRef) {
                String importProp = StringUtils.defaultIfEmpty(field.getString("importprop"), "number");
                DynamicObject ref = BusinessDataServiceHelper.loadSingle(((IBasedataField) prop).getBaseEntityId(),
                    new QFilter(importProp, "=", text).toArray());
                if (ref == null) {
                    throw new KDHrdmException(ResManager.loadKDString("“%1$s”的值“%2$s”不存在。",
                        "AbstractMidTablePageHandle_3", "hdtc-hrdm-business", caption, text));
                }
                return ref;
            } else if (prop instanceof IntegerProp) {
                return Integer.valueOf(text);
            } else if (prop instanceof BigIntProp) {
                return Long.valueOf(text);
            } else if (prop instanceof DecimalProp) {
                return new BigDecimal(text);
            } else if (prop instanceof DateTimeProp) {
                return prop instanceof DateProp ? HRDateTimeUtils.parseDate(text, "yyyy-MM-dd") : HRDateTimeUtils.parseDate(text);
            } else if (prop instanceof BooleanProp) {
                return "1".equals(text) || "true".equalsIgnoreCase(text);
            } else if (prop instanceof TextProp && text.length() > ((TextProp) prop).getMaxLenth()) {
                throw new KDHrdmException(ResManager.loadKDString("“%1$s”的值超过最大长度%2$s。",
                    "AbstractMidTablePageHandle_4", "hdtc-hrdm-business", caption, ((TextProp) prop).getMaxLenth()));
            }
            return text;
        } catch (NumberFormatException | ParseException e) {
            throw new KDHrdmException(ResManager.loadKDString("“%1$s”的值“%2$s”格式不正确。",
                "AbstractMidTablePageHandle_5", "hdtc-hrdm-business", caption, text));
        }
    }
}
