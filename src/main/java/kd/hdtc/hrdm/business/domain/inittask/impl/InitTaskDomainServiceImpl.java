/*
 * Migration tasks on hrdm_inittask: reads and saves tasks, marks them finished, checks the
 * leaders for the list's user operations and creates a batch of tasks from the dialog rows, each
 * with its four execution details A-D; automatic tasks start at once.
 */
package kd.hdtc.hrdm.business.domain.inittask.impl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;

/**
 * 迁移任务领域服务实现
 */
public class InitTaskDomainServiceImpl implements IInitTaskDomainService {

    /** Task entity. */
    public static final String ENTITY = "hrdm_inittask";

    /** Detail operations created for every task, in run order. */
    private static final String[] OPERATIONS = {"A", "B", "C", "D"};

    @Override
    public DynamicObject getTask(long taskId) {
        return BusinessDataServiceHelper.loadSingle(taskId, ENTITY);
    }

    @Override
    public DynamicObject[] getTasks(String selectFields, QFilter[] filters) {
        return BusinessDataServiceHelper.load(ENTITY, selectFields, filters);
    }

    @Override
    public DynamicObject getTaskByNumber(String number) {
        return BusinessDataServiceHelper.loadSingle(ENTITY, new QFilter("number", "=", number).toArray());
    }

    @Override
    public DynamicObject[] getTasksByNumbers(List<String> numbers) {
        return getTasks("id,number", new QFilter("number", "in", numbers).toArray());
    }

    @Override
    public void save(DynamicObject task) {
        SaveServiceHelper.save(new DynamicObject[] {task});
    }

    @Override
    public void markFinish(DynamicObject[] tasks) {
        for (DynamicObject task : tasks) {
            task.set("taskstatus", "C");
            task.set("taskendtime", new Date());
            task.set("modifier", RequestContext.get().getCurrUserId());
            task.set("modifytime", new Date());
            save(task);
        }
    }

    @Override
    public List<DynamicObject> checkTaskLeaderAndProcessPerson(List<Long> taskIds, String operateKey) {
        long userId = RequestContext.get().getCurrUserId();
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return Collections.emptyList();
        }
        // Only a leader of the task may change its leaders or process persons.
        return Arrays.stream(getTasks("id,number,taskleader", new QFilter("id", "in", taskIds).toArray()))
            .filter(task -> task.getDynamicObjectCollection("taskleader").stream()
                .noneMatch(row -> row.getLong("fbasedataid_id") == userId))
            .collect(Collectors.toList());
    }

    @Override
    public void onceClickMigrateTask(DynamicObjectCollection dialogRows) {
        // One batch number per call; the batch progress page groups the tasks by it.
        String batchNumber = "TB" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
        Map<Long, String> numberByItem = new HashMap<>();
        dialogRows.forEach(row -> numberByItem.put(row.getLong("implitemrel.id"), row.getString("number")));
        List<DynamicObject> tasks = new ArrayList<>(dialogRows.size());
        for (DynamicObject row : dialogRows) {
            DynamicObject task = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            DynamicObject implItem = row.getDynamicObject("implitemrel");
            task.set("number", row.getString("number"));
            task.set("name", row.getString("name"));
            // The dialog holds the type as the integer 1 or 0, the task as text.
            task.set("tasktype", String.valueOf(row.get("tasktype")));
            task.set("implitemrel", implItem);
            HrdmDynamicObjectUtils.copyMulBasedata(row, task, "taskleader");
            HrdmDynamicObjectUtils.copyMulBasedata(row, task, "taskprocessperson");
            task.set("taskstatus", "A");
            task.set("taskbatchnumber", batchNumber);
            // Pre-tasks: the tasks of this batch created for the item's front items.
            task.set("pretask", implItem.getDynamicObjectCollection("mulfrontimpl").stream()
                .map(front -> numberByItem.get(front.getLong("fbasedataid_id"))).filter(Objects::nonNull)
                .collect(Collectors.joining(",")));
            task.set("modifier", RequestContext.get().getCurrUserId());
            task.set("modifytime", new Date());
            tasks.add(task);
        }
        SaveServiceHelper.save(tasks.toArray(new DynamicObject[0]));
        List<DynamicObject> details = new ArrayList<>(tasks.size() * OPERATIONS.length);
        for (DynamicObject task : tasks) {
            for (String operation : OPERATIONS) {
                DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("hrdm_taskexecinfodetail");
                detail.set("inittask", task);
                detail.set("operation", operation);
                detail.set("execstatus", "0");
                details.add(detail);
            }
        }
        SaveServiceHelper.save(details.toArray(new DynamicObject[0]));
        tasks.stream().filter(task -> "1".equals(task.getString("tasktype")))
            .forEach(task -> AutoTaskRunner.run(task.getLong("id"), "A"));
    }
}
