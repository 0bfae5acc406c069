/*
 * Jobs TASK-1..14 of the task workbench (hrdm_inittaskform), with the rights, lock, status and
 * progress rules they rest on.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.ProgressBar;
import kd.bos.list.ListShowParameter;
import standin.Host;
import standin.Store;

class InitTaskFormPluginTest extends InitTaskTestBase {

    private static final String OPEN_101 = "open hrdm_inittaskform id=101";

    /** Run 2001 of detail 1012 (task 101): 10 rows, child 2002 done with 4, child 2003 waiting with 6. */
    private static void loadRun() {
        run("load " + DATA + "inittask_run.json");
    }

    /**
     * The page on top after the last command, where each test reads which form was opened and with
     * what parameters.
     */
    private static FormShowParameter shown() {
        return Host.top().getFormShowParameter();
    }

    @Test
    void task1CardShowsTheTask() {
        String out = run("user 2", OPEN_101);
        assertTrue(out.contains("taskname: text 员工迁移") && out.contains("taskperson: text 李雷"), out);
        // The status text comes with a font-colour metadata entry for its display.
        assertTrue(out.contains("taskstatus: text 迁移中") && out.contains("metadata taskstatus {\"fc\":\"#276FF5\"}"), out);
        assertTrue(out.contains("route: text 人事 > 员工信息 > 员工"), out);
    }

    @Test
    void task2EmbedsTheMiddleTableList() {
        String out = run(OPEN_101);
        // The task's middle-table list is embedded in the workbench rather than opened as a page.
        assertTrue(out.contains("[hrdm_0employee list] open InContainer"), out);
        set(Store.load("hies_diaetplconf", 31L), "enable", "0");
        // Disabling config 31 leaves the task's middle-table config without an import-export
        // template, and the workbench reports it.
        assertTrue(run(OPEN_101).contains("error: 迁移任务关联的中间表配置“T01”缺失导入导出模板。"));
        set(Store.load("hrdm_importtemp", 21L), "intermediatetable", "hrdm_0missing");
        // With both broken, the missing middle table is the error reported.
        assertTrue(run(OPEN_101).contains("error: 迁移任务对应迁移对象没有关联“中间表配置”或没有生成中间表。"));
    }

    @Test
    void task3ButtonsFollowTheStatus() {
        String out = run(OPEN_101);
        // Task 101 is in progress: finish and suspend show and the embedded list enables its
        // scheme trigger.
        assertTrue(out.contains("visible true: markfinish,btnsuspend") && out.contains("list] enable true: triggerschema"), out);
        // Tasks 103 and 102 show the button that leaves their status: migrate again for 103,
        // continue for 102.
        assertTrue(run("open hrdm_inittaskform id=103").contains("visible true: markmigrate"));
        assertTrue(run("open hrdm_inittaskform id=102").contains("visible true: btncontinue"));
        set(row("hrdm_taskexecinfodetail", 1012), "execstatus", "0");
        out = run(OPEN_101);
        // With the current detail at execstatus 0 the bar is hidden and not started.
        assertTrue(out.contains("visible false: progressbar") && !out.contains("progressbarap: started"), out);
    }

    @Test
    void task4OnlyOwnersActAndOneHoldsTheLock() {
        String out = run("user 3", OPEN_101);
        // User 3 is not an owner of task 101, so the action buttons are hidden.
        assertTrue(out.contains("visible false: markfinish,markmigrate,btnsuspend,btncontinue"), out);
        run("user 2", OPEN_101);
        out = run(OPEN_101);
        // User 2 holds the lock from the first page, so a second page on the task, even by the
        // same user, gets the lock error and no buttons.
        assertTrue(out.contains("visible false: markfinish,markmigrate,btnsuspend,btncontinue")
            && out.contains("error: 数据已被其他用户锁定"), out);
    }

    @Test
    void task5ProgressFollowsTheRun() {
        loadRun();
        // Child 2002 finished 4 of the run's 10 rows: 4 x 100 / 10 = 40%.
        assertTrue(run(OPEN_101, "tick").contains("progressbarap: 40%"));
        set(Store.load("hrdm_exectask", 2003L), "taskstatus", "E");
        // Setting child 2003 to E raises the processed count to 10, its 6 rows on top of 2002's 4.
        assertTrue(run("tick").contains("currnum: text 10"));
        set(row("hrdm_taskexecinfodetail", 1012), "execstatus", "2");
        String out = run("tick");
        // Once the detail is finished the bar reaches 100%, the status label shows and the buttons
        // are enabled again.
        assertTrue(out.contains("progressbarap: 100%") && out.contains("visible true: prostatus")
            && out.contains("enable true: markfinish,markmigrate,btnsuspend"), out);
        out = run("close", "user 2", "open hrdm_inittaskform id=102", "op continue");
        set(row("hrdm_taskexecinfodetail", 1022), "execstatus", "3");
        out = run("tick");
        // execstatus 3 on the continued task's detail stops the bar with the init-check service
        // error.
        assertTrue(out.contains("error: 初始化校验服务异常") && out.contains("progressbarap: stopped"), out);
    }

    @Test
    void task5SchemeErrorStopsAndAutomaticChainMovesOn() {
        set(row("hrdm_inittask", 102), "taskstatus", "B");
        String out = run("open hrdm_inittaskform id=102", "tick");
        // The scheme error stops the chain before step 2 is announced.
        assertTrue(out.contains("error: 方案连接超时") && !out.contains("第2步"), out);
        set(row("hrdm_taskexecinfodetail", 1021), "execstatus", "2");
        run("close", "open hrdm_inittaskform id=102");
        out = run("tick");
        // After detail 1021 finished, the next step, init check, starts at 0% without the status
        // label.
        assertTrue(out.contains("currbtn: text 初始化校验") && out.contains("percent: text 0%")
            && !out.contains("visible true: prostatus"), out);
    }

    @Test
    void task6FinishedCheckOpensTheResultOnce() {
        run(OPEN_101);
        set(row("hrdm_taskexecinfodetail", 1012), "execstatus", "2");
        run("tick");
        // Finishing the check detail opens the result dialog with the step's enum and name.
        assertEquals("hrdm_middledatacount", shown().getFormId());
        assertEquals("INITCHECK", shown().getCustomParam("operateEnum"));
        assertEquals("初始化校验", shown().getCustomParam("curOperateName"));
        // A later tick does not open it again for the same finished step.
        assertFalse(run("focus hrdm_inittaskform", "tick").contains("hrdm_middledatacount] open"));
    }

    @Test
    void task7TransactionDetailOrSchemeLog() {
        loadRun();
        run(OPEN_101, "op transdetail");
        // With a run loaded, transaction detail opens the child run list, given run 2001 as pid.
        assertEquals("hrdm_exectask", ((ListShowParameter)shown()).getBillFormId());
        assertEquals(2001L, (long)shown().getCustomParam("pid"));
        run("user 2", "open hrdm_inittaskform id=102", "op continue", "op transdetail");
        // For task 102, after continue, the scheme's execution log opens instead.
        assertEquals("isc_data_copy_execution", shown().getFormId());
    }

    @Test
    void task8RetriedRunRestartsProgress() {
        loadRun();
        run(OPEN_101, "op transdetail");
        // Closing the detail without a retry mark leaves the bar stopped.
        assertFalse(run("close").contains("progressbarap: started"));
        run("op transdetail");
        // The mark goes into the page cache of the workbench, the detail page's parent, which
        // closing then reads.
        Host.top().getParentView().getPageCache().put("mid_page_operate", "retry");
        assertTrue(run("close").contains("progressbarap: started"));
    }

    @Test
    void task9ChildOperationRedrawsAndStartsProgress() {
        set(row("hrdm_taskexecinfodetail", 1012), "execstatus", "0");
        run(OPEN_101);
        assertFalse(((ProgressBar)Host.top().getControl("progressbarap")).isStarted());
        assertFalse(run("op parentsonrel").contains("progressbarap: started"));
        OperateOption option = OperateOption.create();
        // Only when the operation carries CURR_OPTION_KEY with INITCHECK does it start the bar.
        option.setVariableValue("CURR_OPTION_KEY", "INITCHECK");
        Host.top().invokeOperation("parentsonrel", option);
        assertTrue(((ProgressBar)Host.top().getControl("progressbarap")).isStarted());
    }

    @Test
    void task10to12MarkFinishMigrateSuspend() {
        run(OPEN_101, "op markfinish");
        assertEquals("C", row("hrdm_inittask", 101).getString("taskstatus"));
        // Finishing sets C and stamps an end time; migrating again reverts to B and clears it.
        assertTrue(row("hrdm_inittask", 101).getDate("taskendtime") != null);
        assertTrue(run("op markmigrate").contains("visible true: markfinish,btnsuspend"));
        assertEquals("B", row("hrdm_inittask", 101).getString("taskstatus"));
        assertNull(row("hrdm_inittask", 101).getDate("taskendtime"));
        run("op suspend");
        assertEquals("D", row("hrdm_inittask", 101).getString("taskstatus"));
        set(row("hrdm_inittask", 102), "taskstatus", "C");
        run("open hrdm_inittaskform id=102", "op markmigrate");
        // Migrating finished task 102 again sets its task type to 0.
        assertEquals("0", row("hrdm_inittask", 102).getString("tasktype"));
    }

    @Test
    void task13ContinueResumesAnAutomaticTask() {
        String out = run("open hrdm_inittaskform id=102", "op continue");
        assertTrue(out.contains("visible true: markfinish,btnsuspend") && out.contains("progressbarap: started"), out);
        assertEquals("B", row("hrdm_inittask", 102).getString("taskstatus"));
        // Continue finishes the stopped detail 1021 and moves the task on to 1022.
        assertEquals("2", row("hrdm_taskexecinfodetail", 1021).getString("execstatus"));
        assertEquals(1022L, row("hrdm_inittask", 102).getLong("currentdetail_id"));
    }

    @Test
    void task14ClosingRefreshesTheList() {
        run("list hrdm_inittask", "hyperlink number 0", "select 101", "op markfinish");
        // Closing the workbench reloads the list it was opened from, logging its 4 rows.
        assertTrue(run("focus hrdm_inittaskform", "close").contains("[hrdm_inittask list] 4 rows"));
    }
}
