/*
 * Jobs TLIST-1..5 of the migration task list (hrdm_inittask) and the status operations behind it.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Store;

class InitTaskListPluginTest extends InitTaskTestBase {

    @Test
    void tlist1OthersSeeOnlyTheirTasks() {
        // Users 2 and 3 each see 3 of the 4 tasks, while user 1 sees all 4.
        assertTrue(run("user 2", "list hrdm_inittask").contains("3 rows"));
        assertTrue(run("user 3", "list hrdm_inittask").contains("3 rows"));
        assertTrue(run("user 1", "list hrdm_inittask").contains("4 rows"));
    }

    @Test
    void tlist2NumberOpensOrReusesTheTaskTab() {
        String out = run("list hrdm_inittask", "hyperlink number 0");
        // The number link opens the workbench in a new main tab captioned with the task name.
        assertTrue(out.contains("[hrdm_inittaskform] open MainNewTabPage") && out.contains("caption 员工迁移"), out);
        String pageId = Host.top().getPageId();
        out = run("focus hrdm_inittask", "hyperlink number 0");
        assertEquals(pageId, Host.top().getPageId());
        // A second click on the same task reuses the open tab, keeping its page id, and passes
        // RepeatOpening true.
        assertEquals(Boolean.TRUE, Host.top().getFormShowParameter().getCustomParam("RepeatOpening"));
        Store.delete("hrdm_implitem", 1L);
        // A task whose migration object was deleted reports that instead of opening.
        assertTrue(run("focus hrdm_inittask", "hyperlink number 2").contains("error: 当前任务关联迁移对象已在数据库中删除，无法执行操作。"));
        Store.delete("hrdm_inittask", 104L);
        // A task deleted since the list loaded asks for a refresh.
        assertTrue(run("hyperlink number 3").contains("error: 当前任务已从数据库中删除，请刷新页面。"));
    }

    @Test
    void tlist3BatchNumberOpensBatchProgress() {
        run("list hrdm_inittask", "hyperlink taskbatchnumber 3");
        assertEquals("hrdm_taskbatchprogress", Host.top().getFormShowParameter().getFormId());
        // Row 3 belongs to batch TB002, which is passed on to the progress dialog.
        assertEquals("TB002", Host.top().getFormShowParameter().getCustomParam("taskbatchnumber"));
    }

    @Test
    void tlist4StatusOperationsChangeTasksAndReload() {
        String out = run("list hrdm_inittask", "select 101 104", "op markfinish");
        assertTrue(out.contains("selection cleared"), out);
        assertEquals("C", row("hrdm_inittask", 101).getString("taskstatus"));
        // Without a user command the current user is 1, recorded as modifier.
        assertEquals(1L, row("hrdm_inittask", 101).getLong("modifier_id"));
        // Marking finished leaves task 104 in its status A.
        assertEquals("A", row("hrdm_inittask", 104).getString("taskstatus"));
        run("select 101", "op markmigrate", "select 103", "op suspend");
        assertEquals("B", row("hrdm_inittask", 101).getString("taskstatus"));
        assertNull(row("hrdm_inittask", 101).getDate("taskendtime"));
        // Suspending the finished task 103 leaves it at C.
        assertEquals("C", row("hrdm_inittask", 103).getString("taskstatus"));
        run("select 101", "op suspend");
        assertEquals("D", row("hrdm_inittask", 101).getString("taskstatus"));
        run("select 101", "op continue");
        assertEquals("B", row("hrdm_inittask", 101).getString("taskstatus"));
    }

    @Test
    void tlist5LeaderCheckDecidesTheNextPage() {
        run("user 2", "list hrdm_inittask", "select 101 104", "op settaskleader");
        assertEquals("hrdm_opensure", Host.top().getFormShowParameter().getFormId());
        // Of 101 and 104 only 101 passes the leader check for user 2, so the confirmation opens
        // with just that id.
        assertEquals("[101]", String.valueOf((Object) Host.top().getFormShowParameter().getCustomParam("successTaskIds")));
        run("close", "select 101", "op settaskprocessperson");
        // With every selected task passing, the chooser opens directly.
        assertEquals("hrdm_chooseuser", Host.top().getFormShowParameter().getFormId());
        // Closing the chooser reloads the list, 3 rows for user 2.
        assertTrue(run("close").contains("[hrdm_inittask list] 3 rows"));
        // A selection where no task passes yields only the tip.
        assertTrue(run("select 104", "op settaskleader").contains("tip: 任务负责人不包含系统当前登录用户"));
    }
}
