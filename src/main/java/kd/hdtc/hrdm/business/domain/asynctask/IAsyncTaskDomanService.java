/*
 * Async tasks (hrdm_asynchtask): background jobs such as middle-table generation, recorded with
 * their status, times and error text.
 */
package kd.hdtc.hrdm.business.domain.asynctask;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IAsyncTaskDomanService {

    /** Saves a waiting task of the scene for the object number, with its params as JSON. */
    DynamicObject createTaskAndSave(Map<String, Object> params, String objNumber, String taskName, String scene);

    /** Runs the task with that id and records its end, status and error text. */
    void startJob(long asyncTaskId);
}
