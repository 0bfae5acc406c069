/*
 * Constants of the middle-table child list of a migration task.
 */
package kd.hdtc.hrdm.common.constants;

import java.util.List;

import com.google.common.collect.ImmutableList;

public final class InitMiddleTemplateConstants {

    /** Toolbar keys of the child list that are disabled while an operation runs. */
    public static final List<String> PROCESSING_BTN_STATUS = ImmutableList.of("triggerschema", "importdata_hr",
        "initvalidate", "bizvalidation", "syncbiz", "batch_modify", "discard");

    private InitMiddleTemplateConstants() {
    }
}
