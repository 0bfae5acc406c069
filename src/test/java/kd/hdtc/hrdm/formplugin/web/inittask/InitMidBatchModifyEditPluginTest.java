/*
 * Jobs BMOD-1..3 of the batch-revise dialog (hrdm_midbatchmodify) opened on rows 1001 and 1002,
 * with its length rules.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.MidTableTestBase;

class InitMidBatchModifyEditPluginTest extends MidTableTestBase {

    /**
     * Selects rows 1001 and 1002 on the list, opens the dialog on them and returns both outputs
     * joined, so callers also see the opening log.
     */
    private static String openDialog(String... lines) {
        onList("select 1001 1002");
        return run("op batch_modify") + run(lines);
    }

    @Test
    void bmod1OffersTheBusinessFieldsWithEditorsHidden() {
        String out = openDialog();
        // modifytime is offered first, then the business fields with their captions.
        assertTrue(out.contains("fieldnames: items [modifytime=modifytime, number=编码, name=姓名, "
            + "gender=性别, birthday=出生日期, leader=上级]"), out);
        // Every value editor starts hidden until a field is picked.
        assertTrue(out.contains("visible false: bigintfield,integerfield,decimalfield,largetextfield,datefield"), out);
    }

    @Test
    void bmod2ShowsTheEditorOfThePickedField() {
        String out = openDialog("set fieldnames gender", "set fieldnames number");
        assertTrue(out.contains("combofield: caption 性别") && out.contains("combofield: items [1=男, 2=女]"), out);
        // Picking number after gender hides the combo editor and shows the text one, carrying
        // number's limit of 10.
        assertTrue(out.contains("visible false: combofield") && out.contains("visible true: textfield"), out);
        assertTrue(run("show").contains("textlength=10"));
    }

    @Test
    void bmod3SavesTheValueIntoTheSelectedRows() {
        assertTrue(openDialog("op batch_save").contains("tip: 请选择需要修订的字段。"));
        run("set fieldnames gender", "set combofield 2", "op batch_save", "close");
        assertEquals("2", row("hrdm_0person", 1001L).getString("gender"));
        assertEquals("2", row("hrdm_0person", 1002L).getString("gender"));
        // Row 1003 was not selected and keeps its empty gender.
        assertEquals("", row("hrdm_0person", 1003L).getString("gender"));
    }

    @Test
    void textLengthIsMeasuredInBytes() {
        String tip = "tip: 输入长度超长，最大长度：10。";
        assertTrue(openDialog("set fieldnames number", "set textfield ABCDEFGHIJK", "op batch_save").contains(tip));
        // Length counts bytes at three per Chinese character, as in UTF-8: four characters are 12
        // bytes, over 10, three are 9, within it; ABCDEFGHIJK is 11.
        assertTrue(run("set textfield 编码编码", "op batch_save").contains(tip));
        assertFalse(run("set textfield 编码编", "op batch_save").contains(tip));
    }
}
