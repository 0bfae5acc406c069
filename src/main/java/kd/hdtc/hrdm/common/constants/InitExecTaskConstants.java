/*
 * Status sets of exec tasks (hrdm_exectask.taskstatus) used by retry and skip, and the wait
 * between two retries.
 */
package kd.hdtc.hrdm.common.constants;

import java.util.List;

import com.google.common.collect.ImmutableList;

public final class InitExecTaskConstants {

    /** Statuses that may be retried or skipped: D processing, G service error. */
    public static final List<String> RETRY_TASKSTATUS_LIST = ImmutableList.of("D", "G");

    /** Statuses that may be retried for a history version "2" run. */
    public static final List<String> RETRY_TASKSTATUS_LIST2 = ImmutableList.of("D", "G");

    /** Statuses of tasks left waiting by a system restart (H). */
    public static final List<String> SYSTEM_RESTART_RETRY_TASKSTATUS_LIST = ImmutableList.of("H");

    /** Minutes to wait between two retries (compared with DateUtils.getSubMinute). */
    public static final long RETRY_WAIT_MINUTES = 10L;

    private InitExecTaskConstants() {
    }
}
