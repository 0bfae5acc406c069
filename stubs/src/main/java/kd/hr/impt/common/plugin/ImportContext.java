// Stand-in for the HR import run context (host platform API): the import task's id.
package kd.hr.impt.common.plugin;

public class ImportContext {

    private final String taskPkId;

    public ImportContext(String taskPkId) {
        this.taskPkId = taskPkId;
    }

    /** The id of this import run (text). */
    public String getTaskPkId() {
        return taskPkId;
    }
}
