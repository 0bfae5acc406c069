/*
 * Constants of the migration task form (hrdm_inittaskform).
 */
package kd.hdtc.hrdm.common.constants;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

public final class InitTaskFormConstants {

    /** Task buttons disabled while an operation of the task runs. */
    public static final Set<String> TASK_BTN_SET = ImmutableSet.of("markfinish", "markmigrate", "btnsuspend");

    private InitTaskFormConstants() {
    }
}
