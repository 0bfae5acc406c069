/*
 * Exec tasks (hrdm_exectask) of middle-table runs: a total task (pid 0) and its child tasks, each
 * carrying its task info as JSON; queried, retried and skipped here.
 */
package kd.hdtc.hrdm.business.domain.inittask;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdm.common.bean.TaskInfo;

public interface IInitExecTaskDomainService {

    /** Exec tasks with these ids, ordered by index; never null. */
    DynamicObject[] queryExecTaskByIdList(List<Long> ids);

    /** Exec tasks matching the filter, ordered by index; never null. */
    DynamicObject[] queryExecTaskByIdList(QFilter filter);

    /** The total task with this id and its children, ordered by index; empty for null. */
    DynamicObject[] getExecTasksByExecTaskPid(Long pid);

    /** Task info stored on the exec task; empty for null or a task without one. */
    TaskInfo parseTaskInfo(DynamicObject execTask);

    /** Puts the tasks back to waiting and runs them again; true when none ended in a service error (G). */
    boolean retry(List<DynamicObject> execTasks, boolean manual);

    /** Skips the tasks and finishes their runs when nothing is left to do. */
    void discardExecTask(List<DynamicObject> execTasks);
}
