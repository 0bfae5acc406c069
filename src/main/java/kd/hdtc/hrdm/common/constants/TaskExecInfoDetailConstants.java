/*
 * Operation codes of the execution-info details (hrdm_taskexecinfodetail.operation) and the
 * operations an automatic task runs.
 */
package kd.hdtc.hrdm.common.constants;

import java.util.List;
import java.util.Map;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import kd.hdtc.hrdm.common.enums.OperateEnum;

public final class TaskExecInfoDetailConstants {

    /** Detail operation code to its operation: A scheme, B init check, C biz check, D sync. */
    public static final Map<String, OperateEnum> OPERATION_ENUM_MAP = ImmutableMap.of("A",
        OperateEnum.TRIGGER_SCHEMA, "B", OperateEnum.INITCHECK, "C", OperateEnum.BIZCHECK, "D", OperateEnum.SYNCBIZ);

    /** Detail operations of the automatic chain: scheme, init check, sync. */
    public static final List<String> AUTO_TASK_OPERATIONS = ImmutableList.of("A", "B", "D");

    /** Fields a detail is read with where it is finished or failed. */
    public static final String DETAIL_FIELDS = "id,execstatus,begindate,enddate,errormsg,errormsg_tag,operation,inittask";

    private TaskExecInfoDetailConstants() {
    }
}
