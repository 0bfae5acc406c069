/*
 * Jobs CTD-1..5 of the task creation dialog (hrdm_createtaskdialog) and the task number sequence.
 */
package kd.hdtc.hrdm.formplugin.web.implitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdm.formplugin.web.inittask.InitTaskTestBase;
import standin.Host;
import standin.Store;

/**
 * Checks the task-creation dialog opened for items 3, 2 and 1. Numbers are built as
 * prefix_yyyyMMdd_sequence. The tests also cover the duplicate checks on confirm, the tasks and
 * details that confirm creates, and the row operations. storeTask writes tasks straight into
 * Store, either to make numbers clash or to feed the sequence. created picks out the tasks whose
 * number carries today's date, so tasks left by the seed do not count.
 */
class CreateTaskDailogEditPluginTest extends InitTaskTestBase {

    /**
     * Today's date in the form task numbers carry, so expected numbers hold on whatever day the
     * tests run.
     */
    private static final String DAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

    /**
     * Three items are passed in the order 3, 2, 1, but only two of them yield rows.
     */
    private static final String OPEN = "open hrdm_createtaskdialog selectids=[3,2,1]";

    private static DynamicObjectCollection rows() {
        return Host.top().getModel().getEntryEntity("entryentity");
    }

    private static void storeTask(String number) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject("hrdm_inittask");
        task.set("number", number);
        task.set("implitemrel", 1L);
        Store.save(task);
    }

    /** New tasks of today, by number. */
    private static List<DynamicObject> created() {
        // The test uses contains rather than startsWith because the date sits between the prefix
        // and the sequence.
        return Store.rows("hrdm_inittask").stream().filter(t -> t.getString("number").contains(DAY))
            .collect(Collectors.toList());
    }

    @Test
    void ctd1OneRowPerEnabledItem() {
        // Running as user 2 makes that user the expected process person on each row.
        run("user 2", OPEN);
        DynamicObjectCollection rows = rows();
        assertEquals(2, rows.size());
        assertEquals("EMP_" + DAY + "_001", rows.get(0).getString("number"));
        assertEquals("岗位", rows.get(1).getString("name"));
        assertEquals("0", String.valueOf(rows.get(0).get("tasktype")));
        // The first row gets task type 0 and the second gets 1, which is the value autoexec sets.
        assertEquals("1", String.valueOf(rows.get(1).get("tasktype")));
        assertEquals(2L, rows.get(1).getDynamicObjectCollection("taskprocessperson").get(0).getLong("fbasedataid_id"));
    }

    @Test
    void ctd1NumberContinuesTheWidestSuffixOfTheDay() {
        // Today's EMP suffix 0099 is the one continued, so the next number is 0100 with four
        // digits kept; the x1 suffix and the task dated 20000101 are not continued.
        storeTask("EMP_" + DAY + "_0099");
        storeTask("EMP_" + DAY + "_x1");
        storeTask("EMP_20000101_500");
        run(OPEN);
        assertEquals("EMP_" + DAY + "_0100", rows().get(0).getString("number"));
        // POS has no task today, so its sequence starts at 001.
        assertEquals("POS_" + DAY + "_001", rows().get(1).getString("number"));
    }

    @Test
    void ctd2StoredNumbersCancelConfirm() {
        run(OPEN);
        storeTask("POS_" + DAY + "_001");
        // When one number clashes, confirm answers with a plain error naming it.
        assertTrue(run("op confirm").contains("error: 编码POS_" + DAY + "_001已存在。"));
        storeTask("EMP_" + DAY + "_001");
        String out = run("op confirm");
        // With both numbers taken, the messages come as a confirm titled 编码重复.
        assertTrue(out.contains("confirm: 校验提示 | 编码重复 |") && out.contains("编码EMP_" + DAY + "_001已存在。"), out);
        // Only the two tasks stored by hand exist, so neither confirm created tasks.
        assertEquals(2, created().size());
    }

    @Test
    void ctd3ConfirmCreatesTasksWithDetailsAndStartsAutomaticOnes() {
        run("user 2", OPEN, "op confirm");
        List<DynamicObject> tasks = created();
        assertEquals(2, tasks.size());
        DynamicObject emp = tasks.get(0);
        DynamicObject pos = tasks.get(1);
        assertEquals("A", emp.getString("taskstatus"));
        assertEquals(emp.getString("taskbatchnumber"), pos.getString("taskbatchnumber"));
        // Both tasks share one batch number, and the POS task points back to the EMP task as its
        // predecessor.
        assertEquals(emp.getString("number"), pos.getString("pretask"));
        // The two new tasks have eight execution-detail rows between them.
        assertEquals(8, Store.rows("hrdm_taskexecinfodetail").stream()
            .filter(d -> d.getLong("inittask_id") == emp.getLong("id") || d.getLong("inittask_id") == pos.getLong("id")).count());
        // The automatic task ran its scheme (detail A done) and went on to the init check.
        assertEquals("B", pos.getString("taskstatus"));
        // The automatic POS task ran its scheme, whose result number starts with schema$$DC.
        assertTrue(pos.getString("diresultnumber").startsWith("schema$$DC"));
        assertEquals("B", pos.getString("currentdetail.operation"));
        // One data-copy execution exists after confirm.
        assertEquals(1, Store.rows("isc_data_copy_execution").size());
    }

    @Test
    void ctd4AutoAndManualExecution() {
        run(OPEN);
        // With no rows selected, a tip comes back. Selecting rows 0 and 1 is refused because a row
        // whose data comes from a template is among them, so row 0 keeps type 0.
        assertTrue(run("row entryentity", "op autoexec").contains("tip: 请至少选择一条数据。"));
        assertTrue(run("row entryentity 0 1", "op autoexec").contains("tip: 取数方式为数据模板的数据无法设置为自动任务。"));
        assertEquals("0", String.valueOf(rows().get(0).get("tasktype")));
        // manualexec on row 1 sets its type to 0; the later autoexec, with the same row still
        // selected, turns it back to 1.
        assertTrue(run("row entryentity 1", "op manualexec").contains("success: 操作成功。"));
        assertEquals("0", String.valueOf(rows().get(1).get("tasktype")));
        run("op autoexec");
        assertEquals("1", String.valueOf(rows().get(1).get("tasktype")));
    }

    @Test
    void ctd5RemovingTheLastRowDisablesOk() {
        run(OPEN);
        // Deleting one of the two rows leaves OK alone; deleting the last row disables it.
        assertTrue(!run("row entryentity 0", "op deleteentry").contains("btnok"));
        assertTrue(run("row entryentity 0", "op deleteentry").contains("enable false: btnok"));
    }
}
