/*
 * Constants of the middle-table generation log form.
 */
package kd.hdtc.hrdm.common.constants;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

public final class MiddleGenerateLogConstants {

    /** Common middle-table fields whose column length may not be changed. */
    public static final Set<String> NOT_SUPPORT_MODIFY_COLUMN_SET = ImmutableSet.of("initbatchnumber", "initstatus",
        "initerrormsg", "hrdmtaskid", "hrdmbizid", "hrdmcreator", "hrdmcreatedate", "hrdmmodifier",
        "hrdmmodifydate", "initlayer");

    private MiddleGenerateLogConstants() {
    }
}
