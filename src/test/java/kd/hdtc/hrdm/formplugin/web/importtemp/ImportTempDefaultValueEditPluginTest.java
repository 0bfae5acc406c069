/*
 * Jobs DEF-1..2 of the default-value dialog (hrdm_defaultvalue), opened from a template row.
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Opens the default-value dialog both directly, with custom parameters, and from a template row.
 * The tests check that the editor matching the field type is shown and that the entered value
 * comes back to the row as text.
 */
class ImportTempDefaultValueEditPluginTest extends ImportTempTestBase {

    @Test
    void def1ShowsTheFieldsEditor() throws Exception {
        String out = run("open hrdm_defaultvalue entityNumber=hrpi_person fieldNumber=birthday defaultvalue=2024-05-01");
        // For the date field birthday, the date editor is shown, captioned with the field name.
        assertTrue(out.contains("visible true: dateprop") && out.contains("dateprop: caption 出生日期"), out);
        Object date = Host.top().getModel().getValue("dateprop");
        // The defaultvalue parameter arrives as text and is shown as a parsed Date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-05-01"), date);
        assertTrue(run("open hrdm_defaultvalue entityNumber=hrpi_person fieldNumber=gender").contains("comboprop: items [1=男, 2=女]"));
        // Without fieldNumber, the dialog gives an error instead of an editor.
        assertTrue(run("open hrdm_defaultvalue entityNumber=hrpi_person").contains("error: 无法设置默认值，因为实体对象或字段标识为空。"));
    }

    @Test
    void def2ReturnsTheValueAsText() {
        run("open hrdm_importtemp 100", "row treeentryentity 2", "click defaultvalue");
        // This value is 31 characters long, one over the limit of 30, so OK is refused.
        String out = run("set textprop E012345678901234567890123456789", "op btnok");
        assertTrue(out.contains("tip: 输入长度超长，最大长度：30。"), out);
        // Row 3's entitynumber is switched to birthday before the dialog is opened, so it offers
        // the date editor.
        run("set textprop E001", "op btnok", "set entitynumber birthday 3", "row treeentryentity 3", "click defaultvalue",
                "set dateprop 2024-05-01", "op btnok", "row treeentryentity 7", "click defaultvalue", "set largetextprop 长备注",
                "op btnok");
        assertEquals("E001", Host.top().getModel().getValue("defaultvalue", 2));
        // The date comes back to the row as yyyy-MM-dd text.
        assertEquals("2024-05-01", Host.top().getModel().getValue("defaultvalue", 3));
        assertEquals("长备注", Host.top().getModel().getValue("defaultvalue", 7));
    }
}
