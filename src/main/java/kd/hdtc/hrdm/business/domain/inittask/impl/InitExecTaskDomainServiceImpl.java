/*
 * Exec tasks (hrdm_exectask) through the HR base-service helper. Retry puts tasks back to
 * waiting and runs them again through the middle-table handles, and tells whether none of them ended
 * in a service error; skip marks them skipped and finishes their runs.
 */
package kd.hdtc.hrdm.business.domain.inittask.impl;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdm.business.domain.inittask.IInitExecTaskDomainService;
import kd.hdtc.hrdm.business.service.handle.AbstractMidTablePageHandle;
import kd.hdtc.hrdm.common.bean.TaskInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class InitExecTaskDomainServiceImpl implements IInitExecTaskDomainService {

    /**
     * All reads and the in-place sort below go through this helper bound to hrdm_exectask.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrdm_exectask");

    @Override
    public DynamicObject[] queryExecTaskByIdList(List<Long> ids) {
        return queryExecTaskByIdList(new QFilter("id", "in", ids));
    }

    @Override
    public DynamicObject[] queryExecTaskByIdList(QFilter filter) {
        DynamicObject[] execTasks = helper.query(new QFilter[] {filter});
        // Sorts ascending by index in place, so callers get index order whatever order the store
        // returns; Arrays.sort on objects is stable, so equal indexes keep query order.
        Arrays.sort(execTasks, Comparator.comparingInt(execTask -> execTask.getInt("index")));
        return execTasks;
    }

    @Override
    public DynamicObject[] getExecTasksByExecTaskPid(Long pid) {
        // One query with an or-filter returns the total task itself plus every row whose pid
        // points at it; a null pid returns an empty array without querying.
        return pid == null ? new DynamicObject[0]
            : queryExecTaskByIdList(new QFilter("id", "=", pid).or(new QFilter("pid", "=", pid)));
    }

    @Override
    public TaskInfo parseTaskInfo(DynamicObject execTask) {
        String json = execTask == null ? null : execTask.getString("taskinfo");
        // A missing or empty taskinfo gives a new TaskInfo instead of null, so callers can read it
        // without a null check.
        return json == null || json.isEmpty() ? new TaskInfo() : JSON.parseObject(json, TaskInfo.class);
    }

    @Override
    public boolean retry(List<DynamicObject> execTasks, boolean manual) {
        Date now = new Date();
        execTasks.forEach(execTask -> {
            // Status D is set and saved before the handles run, so they find the tasks waiting;
            // all tasks share one lastretrytime.
            execTask.set("taskstatus", "D");
            execTask.set("lastretrytime", now);
        });
        SaveServiceHelper.save(execTasks.toArray(new DynamicObject[0]));
        AbstractMidTablePageHandle.execute(execTasks);
        // Statuses are reloaded by id after the handles ran, because the handles record outcomes
        // in the store; three retried tasks with one ending in G return false.
        return Arrays.stream(queryExecTaskByIdList(execTasks.stream().map(execTask -> execTask.getLong("id"))
            .collect(Collectors.toList()))).noneMatch(execTask -> "G".equals(execTask.getString("taskstatus")));
    }

    @Override
    public void discardExecTask(List<DynamicObject> execTasks) {
        // The skip status E is saved before the handles run, so they see the tasks as skipped when
        // finishing the runs.
        execTasks.forEach(execTask -> execTask.set("taskstatus", "E"));
        SaveServiceHelper.save(execTasks.toArray(new DynamicObject[0]));
        AbstractMidTablePageHandle.execute(execTasks);
    }
}
