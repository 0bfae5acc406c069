/*
 * Task information of an exec-task run, stored as JSON on the exec task: the middle table, its
 * row ids, the history-version mode and which entities are tree models.
 */
package kd.hdtc.hrdm.common.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskInfo {

    private String midTableNumber;
    private List<Long> midTblIdList = new ArrayList<>();
    private String importHisVersion;
    private final Map<Boolean, List<String>> treeModelResultMap = new HashMap<>();

    /** Number of the middle table the run works on. */
    public String getMidTableNumber() {
        return midTableNumber;
    }

    public void setMidTableNumber(String midTableNumber) {
        this.midTableNumber = midTableNumber;
    }

    /** Ids of the middle-table rows of the run; never null. */
    public List<Long> getMidTblIdList() {
        return midTblIdList;
    }

    public void setMidTblIdList(List<Long> midTblIdList) {
        this.midTblIdList = midTblIdList;
    }

    /** History-version mode of the migration object: "0", "1" or "2". */
    public String getImportHisVersion() {
        return importHisVersion;
    }

    public void setImportHisVersion(String importHisVersion) {
        this.importHisVersion = importHisVersion;
    }

    /** Key TRUE lists the tree-model entities the run touches; never null. */
    public Map<Boolean, List<String>> getTreeModelResultMap() {
        return treeModelResultMap;
    }
}
