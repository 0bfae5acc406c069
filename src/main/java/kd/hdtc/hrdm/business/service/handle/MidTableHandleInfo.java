/*
 * Names a middle-table run: the migration task and the middle table whose rows it handles.
 */
package kd.hdtc.hrdm.business.service.handle;

public class MidTableHandleInfo {

    private final long taskId;

    private final String midTableNumber;

    /** Run on the rows of the task in that middle table. */
    public MidTableHandleInfo(long taskId, String midTableNumber) {
        this.taskId = taskId;
        this.midTableNumber = midTableNumber;
    }

    /** Id of the migration task (hrdmtaskid of the rows). */
    public long getTaskId() {
        return taskId;
    }

    /** Entity number of the middle table. */
    public String getMidTableNumber() {
        return midTableNumber;
    }
}
