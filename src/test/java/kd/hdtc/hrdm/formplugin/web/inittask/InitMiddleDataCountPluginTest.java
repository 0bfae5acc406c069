/*
 * Jobs CNT-1..2 of the result dialog (hrdm_middledatacount) after the init check of task 100, and
 * its zero counts when the step has no run.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdm.MidTableTestBase;

class InitMiddleDataCountPluginTest extends MidTableTestBase {

    /**
     * Runs the init check on the list, then ticks so the result dialog opens with the finished
     * counts.
     */
    private static String checkAndShow() {
        return onList("op initvalidate", "tick");
    }

    @Test
    void cnt1CountsTheLastRunOfTheStep() {
        String out = checkAndShow();
        assertTrue(out.contains("[hrdm_middledatacount] caption 初始化校验"), out);
        assertTrue(out.contains("successnum: text 3") && out.contains("failnum: text 1") && out.contains("discardnum: text 0"), out);
        // The total of 4 in the label is success plus fail plus discard: 3 + 1 + 0.
        assertTrue(out.contains("allsuccessnum: text 3") && out.contains("alllabel: text 本次操作共有4条数据进行初始化校验。其中："), out);
        // With one failure the export-error link is not hidden.
        assertTrue(out.contains("visible false: failedflexpanelap1") && !out.contains("visible false: exporterrordatalink"), out);
    }

    @Test
    void cnt2ExportsOnlyTheFailedRows() {
        checkAndShow();
        assertTrue(run("click exporterrordatalink").contains("export hrdm_0person: 1 rows"));
        // After closing the dialog the inner list still holds all 5 rows.
        assertTrue(run("close", "focus hrdm_innerlisttpl", "op refresh").contains("5 rows"));
        // 1003 failed an earlier business check with the number 1001 has: only 1001 is this run's
        DynamicObject earlier = row("hrdm_0person", 1003L);
        earlier.set("number", "P001");
        set(earlier, "initstatus", "E2");
        // This run's count and export cover 1001 alone, not the row already at E2.
        assertTrue(run("op bizvalidation", "tick").contains("failnum: text 1"));
        assertTrue(run("click exporterrordatalink").contains("export hrdm_0person: 1 rows"));
    }

    @Test
    void aStepWithoutRunShowsZeroCounts() {
        // Opened directly for a step that has no run, the dialog reports 0 both in the total and
        // as the fail count.
        String out = run("open hrdm_middledatacount id=100 operateEnum=BIZCHECK curOperateName=业务校验");
        assertTrue(out.contains("alllabel: text 本次操作共有0条数据进行业务校验。其中：") && out.contains("failnum: text 0"), out);
    }
}
