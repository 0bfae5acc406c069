/*
 * Row counts of one run of a middle-table operation, shown by the result count dialog and kept in
 * its page cache as JSON.
 */
package kd.hdtc.hrdm.common.bean.vo;

import java.util.HashSet;
import java.util.Set;

import kd.hdtc.hrdm.common.enums.OperateEnum;

public class OperateResultCountVO {

    private OperateEnum operateEnum;
    private int currentTotalCount;
    private long currentSuccessCount;
    private long currentFailCount;
    private long currentDiscardCount;
    private int totalSuccessCount;
    private final Set<Long> failDataIdSet = new HashSet<>();

    /** The operation counted. */
    public OperateEnum getOperateEnum() {
        return operateEnum;
    }

    public void setOperateEnum(OperateEnum operateEnum) {
        this.operateEnum = operateEnum;
    }

    /** Rows of this run. */
    public int getCurrentTotalCount() {
        return currentTotalCount;
    }

    public void setCurrentTotalCount(int currentTotalCount) {
        this.currentTotalCount = currentTotalCount;
    }

    /** Rows of this run that succeeded. */
    public long getCurrentSuccessCount() {
        return currentSuccessCount;
    }

    public void setCurrentSuccessCount(long currentSuccessCount) {
        this.currentSuccessCount = currentSuccessCount;
    }

    /** Rows of this run that failed (directly or through a related row). */
    public long getCurrentFailCount() {
        return currentFailCount;
    }

    public void setCurrentFailCount(long currentFailCount) {
        this.currentFailCount = currentFailCount;
    }

    /** Rows of this run that were discarded. */
    public long getCurrentDiscardCount() {
        return currentDiscardCount;
    }

    public void setCurrentDiscardCount(long currentDiscardCount) {
        this.currentDiscardCount = currentDiscardCount;
    }

    /** Rows of the task in the success status, all runs. */
    public int getTotalSuccessCount() {
        return totalSuccessCount;
    }

    public void setTotalSuccessCount(int totalSuccessCount) {
        this.totalSuccessCount = totalSuccessCount;
    }

    /** Ids of the failed rows; never null, mutable. */
    public Set<Long> getFailDataIdSet() {
        return failDataIdSet;
    }
}
