/*
 * Editor control keys of the default-value dialog (hrdm_defaultvalue), one per property kind, and
 * the groups the dialog treats alike.
 */
package kd.hdtc.hrdm.common.constants;

import java.util.List;

import com.google.common.collect.ImmutableList;

public final class ImportTempDefaultValueConstants {

    /** Every editor that can take a default value; all are hidden when the dialog opens. */
    public static final List<String> SET_DEFAULT_VALUE_FIELD_LIST = ImmutableList.of("integerprop", "timeprop",
        "decimalprop", "amountprop", "dateprop", "datetimeprop", "booleanprop", "comboprop", "mulcomboprop",
        "telephoneprop", "textprop", "bigintprop", "largetextprop", "mulilangtextprop");

    /** Editors whose property is a TextProp with its own maximum length. */
    public static final List<String> TEXT_FIELD_LIST = ImmutableList.of("textprop", "mulilangtextprop",
        "telephoneprop");

    /** Editors whose property is a ComboProp. */
    public static final List<String> COMBO_FIELD_LIST = ImmutableList.of("comboprop", "mulcomboprop");

    /** Editors whose value is checked against the cached text length. */
    public static final List<String> CHECK_LENGTH_FIELD_LIST = ImmutableList.of("textprop", "mulilangtextprop",
        "telephoneprop", "largetextprop");

    private ImportTempDefaultValueConstants() {
    }
}
