/*
 * Jobs ALOG-1..3 of the async-task log lists (hrdm_asynchtask and its layout hrdm_asynchtask_midlayout).
 */
package kd.hdtc.hrdm.formplugin.web.asynchtask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.formplugin.web.importtemp.ImportTempTestBase;
import kd.bos.metadata.dao.MetadataDao;
import standin.Host;
import standin.Store;

/**
 * Covers three things on the async-task log lists: the newest-first order, the redo operation's
 * permission check and the task it writes, and the error-text hyperlink. Within one test,
 * successive run calls continue on the same open view, so a later call can act on what an earlier
 * call opened.
 */
class AsyncTaskLogListTest extends ImportTempTestBase {

    /**
     * Opens the mid-layout list with templateId 100 and midTableNumber hrdm_0personext as
     * parameters; the redo test later checks that this number exists in metadata.
     */
    private static final String MID_LIST = "list hrdm_asynchtask_midlayout templateId=100 midTableNumber=hrdm_0personext";

    @Test
    void alog1NewestFirst() {
        String out = run("load " + DATA + "asynctask.json", "list hrdm_asynchtask", "show");
        // Each row line follows earlier output, so a match is always above zero; the order 501,
        // 502, 500 shows the list is not sorted by id.
        assertTrue(out.indexOf("row 0: id=501") > 0 && out.indexOf("row 1: id=502") > 0 && out.indexOf("row 2: id=500") > 0, out);
    }

    @Test
    void alog2RedoRegenerates() {
        String out = run("user 2", MID_LIST, "op redo");
        assertTrue(out.contains("error: 无权限执行该操作，请联系管理员。"), out);
        // The refused redo must not write a task row.
        assertEquals(0, Store.rows("hrdm_asynchtask").size());
        // This continues on the list already opened as user 2; only the user changes.
        out = run("user 1", "op redo");
        assertTrue(out.contains("success: 正在生成中间表，请刷新查看生成状态。") && out.contains("1 rows"), out);
        // Name and status are joined with a space, so the expected value is the name followed by
        // C.
        assertEquals("重新生成 C", Store.rows("hrdm_asynchtask").get(0).getString("name") + " "
                + Store.rows("hrdm_asynchtask").get(0).getString("taskstatus"));
        assertTrue(MetadataDao.checkNumber("hrdm_0personext"));
    }

    @Test
    void alog3ErrorTextOpensLargeMessage() {
        run("load " + DATA + "asynctask.json", OPEN_LOG, "focus hrdm_asynchtask_midlayout", "hyperlink errormsg 0");
        assertEquals("hrdm_largemsg", Host.top().getFormShowParameter().getFormId());
        // The full error text reaches the large-message form through the largeTextValue custom
        // parameter.
        assertEquals("工号超长;姓名为空;性别无效", Host.top().getFormShowParameter().getCustomParam("largeTextValue"));
    }
}
