/*
 * Editor control keys of the middle-table batch modify dialog (hrdm_midbatchmodify): the
 * lower-cased simple names of the design field classes.
 */
package kd.hdtc.hrdm.common.constants;

import java.util.List;

import com.google.common.collect.ImmutableList;

public final class InitMidTableModifyConstants {

    /** Every value editor of the dialog; all are hidden until a field is picked. */
    public static final List<String> MIDDLE_BATCH_MODIFY_FIELD_LIST = ImmutableList.of("bigintfield",
        "integerfield", "decimalfield", "largetextfield", "datefield", "mulilangtextfield", "timefield",
        "checkboxfield", "mulcombofield", "combofield", "textfield", "datetimefield", "telephonefield",
        "emailfield", "basedatafield");

    /** Editors whose value is checked against the field's length. */
    public static final List<String> TEXT_FIELD_LIST = ImmutableList.of("textfield", "largetextfield",
        "mulilangtextfield");

    private InitMidTableModifyConstants() {
    }
}
