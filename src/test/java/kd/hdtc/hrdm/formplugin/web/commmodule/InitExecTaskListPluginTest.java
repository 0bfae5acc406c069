/*
 * Jobs EXEC-1..4 of the transaction-detail list (hrdm_exectask, opened from the task workbench) on
 * run 300 of detail B: child 301 done, child 302 in service error; with the retry status and
 * interval rules.
 */
package kd.hdtc.hrdm.formplugin.web.commmodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.MidTableTestBase;
import standin.Host;

/**
 * Covers retry, skip and result display on the transaction-detail list, starting from run 300 and
 * its children 301 and 302. Each test reaches the list through onRun.
 */
class InitExecTaskListPluginTest extends MidTableTestBase {

    @BeforeEach
    void seedRun() {
        run("load " + DATA + "exectask.json");
    }

    /**
     * Opens task 100's form, runs transdetail to open the list, then runs the given lines there;
     * later plain run calls keep acting on that list.
     */
    private static String onRun(String... lines) {
        run("open hrdm_inittaskform id=100", "op transdetail");
        return run(lines);
    }

    @Test
    void exec1ListsTheRunByIndex() {
        String out = onRun("show");
        assertTrue(out.contains("row 0: id=300") && out.contains("row 1: id=301") && out.contains("row 2: id=302"), out);
    }

    @Test
    void exec2RetryRunsTheFailedChildAndEndsTheRun() {
        // a child that fails again: 重试失败, the detail keeps the service error until a good retry
        set(row("hrdm_importtemp", 30L), "intermediatetable", "hrdm_0missing");
        assertTrue(onRun("select 302", "op retry").contains("error: 重试失败。"));
        assertEquals("G", row("hrdm_exectask", 302L).getString("taskstatus"));
        assertTrue(row("hrdm_taskexecinfodetail", 202L).getString("errormsg").startsWith("部分事务服务异常"));
        set(row("hrdm_importtemp", 30L), "intermediatetable", "hrdm_0person");
        set(row("hrdm_exectask", 302L), "lastretrytime", null);
        String out = run("select 302", "op retry");
        assertTrue(out.contains("success: 重试成功。"), out);
        // A good retry clears the detail's error text.
        assertNull(row("hrdm_taskexecinfodetail", 202L).getString("errormsg"));
        // The parent view receives retry under the page-cache key mid_page_operate.
        assertEquals("retry", Host.top().getParentView().getPageCache().get("mid_page_operate"));
        assertEquals("C", row("hrdm_exectask", 302L).getString("taskstatus"));
        // Once its only failed child succeeds, the whole run 300 ends in C too.
        assertEquals("C", row("hrdm_exectask", 300L).getString("taskstatus"));
        assertEquals("D1", status(1006));
        assertEquals("2", row("hrdm_taskexecinfodetail", 202L).getString("execstatus"));
    }

    @Test
    void exec3SkipTakesServiceErrorsAndTheTotalBringsItsChildren() {
        assertTrue(onRun("select 301", "op skip").contains("tip: 只有服务异常的数据可以跳过。"));
        // Skip is refused on the finished child 301; selecting the total task 300 skips its child
        // 302 instead.
        assertTrue(run("select 300", "op skip").contains("success: 跳过成功。"));
        assertEquals("E", row("hrdm_exectask", 302L).getString("taskstatus"));
        assertEquals("C", row("hrdm_exectask", 300L).getString("taskstatus"));
        assertEquals("A1", status(1006));
        assertEquals("2", row("hrdm_taskexecinfodetail", 202L).getString("execstatus"));
    }

    @Test
    void exec4ShowsTheResultText() {
        // Row 2's result text is shown as list items.
        assertTrue(onRun("hyperlink result 2").contains("<li>连接超时</li><li>第2步</li>"));
    }

    @Test
    void retryTakesOnlyWaitingOrFailedTasksAtTenMinuteIntervals() {
        // The finished child 301 is neither waiting nor failed, so retry refuses it.
        assertTrue(onRun("select 301", "op retry").contains("tip: 只有事务状态为处理中、服务异常的数据才能重试，请重新选择。"));
        set(row("hrdm_exectask", 302L), "lastretrytime", new Date(System.currentTimeMillis() - 5 * 60000L));
        set(row("hrdm_exectask", 302L), "taskstatus", "D");
        // The last retry was 5 minutes ago, under the 10-minute interval, so a D task is refused.
        assertTrue(run("select 302", "op retry").contains("error: 请避免频繁操作，每次事务重试请间隔10分钟。"));
        set(row("hrdm_exectask", 302L), "taskstatus", "G");
        // With the same five-minute-old time, a G task is retried, so in this setup the interval
        // refusal applies to D.
        assertTrue(run("select 302", "op retry").contains("success: 重试成功。"));
    }

    @Test
    void historyVersionTwoRetriesTheRunOfASelectedTotalTask() {
        set(row("hrdm_exectask", 300L), "taskinfo", "{\"importHisVersion\":\"2\",\"midTableNumber\":\"hrdm_0person\"}");
        // Selecting the total task together with its failed child retries the child.
        assertTrue(onRun("select 300 302", "op retry").contains("success: 重试成功。"));
        assertEquals("C", row("hrdm_exectask", 302L).getString("taskstatus"));
    }
}
