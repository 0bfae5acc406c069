/*
 * Application service of migration tasks: actions that span a task and its execution details.
 */
package kd.hdtc.hrdm.business.application.service.inittask;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 迁移任务应用服务
 */
public interface IInitTaskApplicationService {

    /** Resumes paused tasks (status B on the passed objects); automatic ones run their current step again. */
    void continueTask(DynamicObject[] tasks);
}
