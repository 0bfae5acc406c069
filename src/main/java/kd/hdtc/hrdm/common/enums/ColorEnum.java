/*
 * Font colours of the migration task status label (metadata "fc"), one per taskstatus code.
 */
package kd.hdtc.hrdm.common.enums;

import java.util.Arrays;

public enum ColorEnum {

    /** A: not started. */
    NOT_STARTED("A", "#999999"),
    /** B: migrating. */
    MIGRATING("B", "#276FF5"),
    /** C: finished. */
    FINISHED("C", "#1BA854"),
    /** D: paused. */
    PAUSED("D", "#FF991C");

    private final String status;
    private final String color;

    ColorEnum(String status, String color) {
        this.status = status;
        this.color = color;
    }

    /** Colour of a task status, or null for an unknown status. */
    public static String getColorByStatus(String taskStatus) {
        return Arrays.stream(values()).filter(e -> e.status.equals(taskStatus)).map(e -> e.color)
            .findFirst().orElse(null);
    }
}
