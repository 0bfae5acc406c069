/*
 * Domain service of migration tasks (hrdm_inittask): loading and saving tasks, the status change
 * to finished, the leader check of the task list and the creation of tasks from the dialog.
 */
package kd.hdtc.hrdm.business.domain.inittask;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * 迁移任务领域服务
 */
public interface IInitTaskDomainService {

    /** The full task, or null when it does not exist. */
    DynamicObject getTask(long taskId);

    /** Tasks matching the filters; never null. */
    DynamicObject[] getTasks(String selectFields, QFilter[] filters);

    /** The task with this number, or null. */
    DynamicObject getTaskByNumber(String number);

    /** Tasks whose number is in the list; never null. */
    DynamicObject[] getTasksByNumbers(List<String> numbers);

    /** Saves the task; modifier may be given as a user id. */
    void save(DynamicObject task);

    /** Sets the tasks finished (status C) with end time now, and saves them. */
    void markFinish(DynamicObject[] tasks);

    /** The tasks the current user may not change, because they do not lead them; empty when all pass. */
    List<DynamicObject> checkTaskLeaderAndProcessPerson(List<Long> taskIds, String operateKey);

    /** Creates one task per dialog row, with its four execution details, and starts automatic tasks. */
    void onceClickMigrateTask(DynamicObjectCollection dialogRows);
}
