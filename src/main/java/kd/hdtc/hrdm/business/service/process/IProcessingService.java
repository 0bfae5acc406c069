/*
 * Progress of a migration task's running operation, as the task page polls it.
 */
package kd.hdtc.hrdm.business.service.process;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdm.common.bean.vo.TaskProcessingVO;

/**
 * 任务进度服务
 */
public interface IProcessingService {

    /** Progress snapshot of the detail's operation; percent is 100 only when it has finished. */
    TaskProcessingVO get(long taskId, DynamicObject execInfoDetail);

    /** Drops what is kept for the task between polls. */
    void clearCache(DynamicObject task);
}
