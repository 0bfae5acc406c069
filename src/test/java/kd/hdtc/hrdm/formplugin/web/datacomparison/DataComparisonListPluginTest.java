/*
 * Jobs CPL-1..4 of the comparison task list.
 */
package kd.hdtc.hrdm.formplugin.web.datacomparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import standin.Host;
import standin.Store;

/**
 * Covers the comparison task list: new, details, the number link and starting a comparison.
 */
class DataComparisonListPluginTest extends DataComparisonTestBase {

    /**
     * The exact output when an operation runs with no task selected.
     */
    private static final String NO_ROW = "[hrdm_datacomparison list] tip: 请选择要执行操作的数据。\n";

    @Test
    void newOpensTheWizard() {
        assertTrue(run("list hrdm_datacomparison", "op new").contains("[hrdm_cpguide] open MainNewTabPage"));
    }

    @Test
    void detailsOfTheFocusedTask() {
        run("list hrdm_datacomparison");
        // Details refuses to run with no selection.
        assertEquals(NO_ROW, run("op details"));
        String out = run("select 41", "op details");
        assertTrue(out.contains("[hrdm_cpresultdetail] open MainNewTabPage") && out.contains("labeltasknum: text DC01"), out);
    }

    @Test
    void numberLinkOpensTheSettingsReadOnly() {
        String out = run("list hrdm_datacomparison", "hyperlink number 0");
        FormShowParameter param = Host.top().getFormShowParameter();
        // The number link opens the wizard for task 41 with viewonly true.
        assertEquals("hrdm_cpguide 41 true", param.getFormId() + " " + param.getCustomParam("pkid") + " " + param.getCustomParam("viewonly"));
        assertTrue(out.contains("enable false: number,name"), out);
    }

    @Test
    void comparisonOfTheFocusedTask() {
        run("list hrdm_datacomparison");
        assertEquals(NO_ROW, run("op comparison"));
        assertTrue(run(COMPARE).endsWith("tip: 比对任务已启动，请稍候刷新页面查看比对结果。\n"));
        // Starting the comparison sets task 41 to C and writes 2 result rows.
        assertEquals("C", Store.load("hrdm_datacomparison", 41L).getString("cpstatus"));
        assertEquals(2, Store.rows("hrdm_cpresultdata").size());
    }
}
