/*
 * Jobs BPRG-1..2 of the batch progress dialog (hrdm_taskbatchprogress) and its percent rule.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import standin.Host;

class InitTaskBatchProgressFormPluginTest extends InitTaskTestBase {

    @Test
    void bprg1GridOfTheBatch() {
        String out = run("open hrdm_taskbatchprogress taskbatchnumber=TB001");
        // TB001 starts the bar at once and shows labelsuspend; TB002 below hides it.
        assertTrue(out.contains("progressbarap: started") && out.contains("visible true: labelsuspend"), out);
        DynamicObjectCollection rows = Host.top().getModel().getEntryEntity("entryentity");
        // The grid has one row per task of the batch.
        assertEquals(2, rows.size());
        assertEquals("员工迁移", rows.get(0).getString("taskname"));
        // The second task's predecessor is shown by the first task's number.
        assertEquals("EMP_20250101_001", rows.get(1).getString("pretask"));
        assertTrue(run("open hrdm_taskbatchprogress taskbatchnumber=TB002").contains("visible false: labelsuspend"));
    }

    @Test
    void bprg2PercentCountsOutstandingAutomaticDetails() {
        run("open hrdm_taskbatchprogress taskbatchnumber=TB001");
        // 2 tasks x 3 automatic details, 5 of them not finished: (6 - 5) x 100 / 6.
        assertTrue(run("tick").contains("progressbarap: 16%"));
        set(row("hrdm_taskexecinfodetail", 1012), "execstatus", "2");
        set(row("hrdm_taskexecinfodetail", 1021), "execstatus", "2");
        // Integer division made the earlier 100 / 6 into 16; two more finished details leave 3
        // outstanding: (6 - 3) x 100 / 6 = 50.
        assertTrue(run("tick").contains("progressbarap: 50%"));
        set(row("hrdm_inittask", 101), "taskstatus", "C");
        set(row("hrdm_inittask", 102), "taskstatus", "C");
        String out = run("tick");
        // Marking both tasks C reaches 100 and hides the label, though three details are still not
        // finished.
        assertTrue(out.contains("percent: text 100") && out.contains("visible false: labelsuspend"), out);
    }
}
