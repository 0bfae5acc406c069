/*
 * Scheduled jobs of the migration app.
 */
package kd.hdtc.hrdm.business.domain.asynctask.entity;

public interface ISchScheduleEntityService {

    /** Runs the waiting middle-table generation tasks; nothing to do is no error. */
    void executeMiddleJob();
}
