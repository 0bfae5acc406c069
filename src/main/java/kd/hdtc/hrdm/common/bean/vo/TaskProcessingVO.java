/*
 * Progress snapshot of the operation a migration task is running.
 */
package kd.hdtc.hrdm.common.bean.vo;

import kd.hdtc.hrdm.common.enums.OperateEnum;

public class TaskProcessingVO {

    private int percent;
    private long totalCount;
    private long finishCount;
    private OperateEnum operateEnum;

    /** Percent done, 0..100; 100 only when finished. */
    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    /** Rows to process. */
    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    /** Rows processed. */
    public long getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(long finishCount) {
        this.finishCount = finishCount;
    }

    /** The running operation. */
    public OperateEnum getOperateEnum() {
        return operateEnum;
    }

    public void setOperateEnum(OperateEnum operateEnum) {
        this.operateEnum = operateEnum;
    }
}
