/*
 * Jobs MID-1..11 of the middle-table list (hrdm_innerlisttpl in the task workbench), with the
 * discard refusals and the batch-revise limit they rest on.
 */
package kd.hdtc.hrdm.formplugin.web.commmodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdm.MidTableTestBase;
import standin.Store;

/**
 * Covers the middle-table list of hrdm_0person rows 1001 to 1006: listing, the scheme and import
 * buttons, init and business checks, sync, batch revise, and discard. Each check or sync moves
 * rows between status codes, and later operations act only on rows in the right status.
 */
class InitMiddleTemplateListPluginTest extends MidTableTestBase {

    /**
     * The exact output when an operation runs with no row selected; assertEquals means nothing
     * else may be printed.
     */
    private static final String NO_ROW = "[hrdm_0person list] tip: 请选择要执行操作的数据。\n";

    @Test
    void mid1ListsLiveRowsAndTheDiscardViewOnlyDiscarded() {
        // Live rows come newest id first, and the count of 5 leaves out the discarded row.
        String out = run(OPEN) + run("show");
        assertTrue(out.contains("row 0: id=1006") && out.contains("row 1: id=1001") && out.contains("rows: 5"), out);
        out = run("op discarddetail", "show");
        // The discard view holds only the discarded row 1005 of batch B1.
        assertTrue(out.contains("rows: 1") && out.contains("row 0: id=1005, initbatchnumber=B1"), out);
    }

    @Test
    void mid2ShowsTheSchemeButtonOrTheImportButton() {
        assertTrue(run(OPEN).contains("visible false: importdata_hr"));
        DynamicObject item = row("hrdm_implitem", 10L);
        item.set("discheme", null);
        item.set("checkpageaddr", "");
        // The item is saved so that the list opened next reads the cleared scheme and check page.
        Store.save(item);
        String out = run(OPEN);
        // With neither a scheme nor a check page, the trigger and validation buttons are hidden
        // instead.
        assertTrue(out.contains("visible false: triggerschema") && out.contains("visible false: datavalidation"), out);
    }

    @Test
    void mid3TriggersTheSchemeAndFinishesDetailA() {
        onList("op triggerschema");
        DynamicObject task = row("hrdm_inittask", 100L);
        assertEquals("B", task.getString("taskstatus"));
        // Triggering moves the task's current detail to 201 and marks that detail's execstatus 2.
        assertEquals(201L, task.getLong("currentdetail_id"));
        assertTrue(task.getString("diresultnumber").startsWith("schema$$DC"));
        assertEquals("2", row("hrdm_taskexecinfodetail", 201L).getString("execstatus"));
        set(row("isc_data_copy", 40L), "enable", "0");
        // Disabling the copy scheme with id 40 makes a second trigger stop with a tip that names
        // it.
        assertTrue(run("op triggerschema").contains("tip: 当前迁移任务匹配的启动方案“人员方案”状态不可用，请先启用。"));
    }

    @Test
    void mid4InitCheckMarksRowsAndStartsTheProgress() {
        DynamicObject tpl = row("hrdm_importtemp", 30L);
        tpl.getDynamicObjectCollection("treeentryentity").get(5).set("defaultvalue", "2024-03-04");
        // The changed template is saved before the check runs so the check reads it.
        Store.save(tpl);
        String out = onList("op initvalidate");
        assertTrue(out.contains("currbtn: text 初始化校验") && out.contains("progressbarap: started"), out);
        assertEquals("D1", status(1001));
        assertEquals("D1", status(1006));
        // Row 1002 fails the init check, and its three messages are joined with newlines in
        // initerrormsg_tag.
        assertEquals("D2", status(1002));
        assertEquals("“性别”的值“3”不在下拉选项中。\n“上级”的值“nobody”不存在。\n“编码”不能为空。",
            row("hrdm_0person", 1002L).getString("initerrormsg_tag"));
        // Row 1004 starts as G1 and the init check leaves it unchanged.
        assertEquals("G1", status(1004));
        assertEquals("2", row("hrdm_taskexecinfodetail", 202L).getString("execstatus"));
        // The check writes three exectask rows.
        assertEquals(3, Store.rows("hrdm_exectask").size());
    }

    @Test
    void mid5BizCheckTakesCleanedRows() {
        // bizvalidation is run after focusing the list again, and it takes only the rows the init
        // check passed.
        onList("op initvalidate", "focus hrdm_innerlisttpl", "op bizvalidation");
        assertEquals("E1", status(1001));
        // Business-check messages go to initerrormsg, not to the _tag field used by the init
        // check.
        assertEquals("业务字段“姓名”必填。", row("hrdm_0person", 1003L).getString("initerrormsg"));
        assertEquals("E1", status(1006)); // history mode 2: P009's record is the one its history goes to
        // Row 1002 failed the init check, so the business check skips it and it stays D2.
        assertEquals("D2", status(1002));
        assertEquals(203L, row("hrdm_inittask", 100L).getLong("currentdetail_id"));
        set(row("hrdm_implitem", 10L), "importhisversion", "0");
        set(row("hrdm_0person", 1006L), "initstatus", "D1");
        run("focus hrdm_innerlisttpl", "op bizvalidation");
        assertEquals("业务数据中已存在相同“编码”的记录。", row("hrdm_0person", 1006L).getString("initerrormsg"));
    }

    @Test
    void mid6SyncAsksThenWritesTheBusinessRecords() {
        set(row("hrdm_implitem", 10L), "importhisversion", "0");
        String out = onList("op initvalidate", "focus hrdm_innerlisttpl", "op syncbiz");
        // Sync first asks for confirmation; nothing is written until the confirm yes on the next
        // line.
        assertTrue(out.contains("confirm: 同步操作将会将数据清洗成功和业务校验成功的数据写入业务表"), out);
        run("confirm yes");
        assertEquals("G1", status(1001));
        // Row 1003 failed the business check, so it ends in G2 rather than G1.
        assertEquals("G2", status(1003));
        DynamicObject person = row("tst_person", row("hrdm_0person", 1001L).getLong("hrdmbizid"));
        assertEquals("张三", person.getString("name"));
        // The leader reference is stored as business id 1.
        assertEquals(1L, person.getLong("leader_id"));
        assertEquals("2", row("hrdm_taskexecinfodetail", 204L).getString("execstatus"));
        // Mode 0: the D1 row of P009, a key already there, updates that record.
        assertEquals(70L, row("hrdm_0person", 1006L).getLong("hrdmbizid"));
        assertEquals("王五", row("tst_person", 70L).getString("name"));
        // Mode 2, writeinoperate cleared: P001 again passes the check and goes into its record through hiswriteinoperate.
        set(row("hrdm_implitem", 10L), "importhisversion", "2");
        set(row("hrdm_implitem", 10L), "writeinoperate", null);
        set(row("hrdm_0person", 1001L), "initstatus", "D1");
        set(row("hrdm_0person", 1001L), "name", "张三丰");
        // Without its write-in operation the row fails and the record stays.
        set(row("hrdm_implitem", 10L), "hiswriteinoperate", null);
        // Each operation needs the list focused again first; the business check is run before sync
        // so that row 1001 reaches a status sync will take.
        run("focus hrdm_innerlisttpl", "op bizvalidation", "focus hrdm_innerlisttpl", "op syncbiz", "confirm yes");
        assertEquals("G2", status(1001));
        assertEquals("未指定操作编码。", row("hrdm_0person", 1001L).getString("initerrormsg"));
        // The failed write leaves the business record with its old name.
        assertEquals("张三", row("tst_person", person.getLong("id")).getString("name"));
        set(row("hrdm_implitem", 10L), "hiswriteinoperate", "his_save");
        set(row("hrdm_0person", 1001L), "initstatus", "D1");
        run("focus hrdm_innerlisttpl", "op bizvalidation", "focus hrdm_innerlisttpl", "op syncbiz", "confirm yes");
        assertEquals("G1", status(1001));
        // With his_save in place, the same row syncs and updates its existing record.
        assertEquals("张三丰", row("tst_person", person.getLong("id")).getString("name"));
        // The update did not add a record, so there are still two.
        assertEquals(2, Store.rows("tst_person").size());
    }

    @Test
    void mid7OpensTheDiscardDetailList() {
        String out = onList("op discarddetail");
        // The discard detail opens as a modal with its caption and the one discarded row.
        assertTrue(out.contains("open Modal") && out.contains("caption 废弃数据明细") && out.contains("1 rows"), out);
    }

    @Test
    void mid8BatchReviseChecksLimitAndStatus() {
        assertEquals(NO_ROW, onList("op batch_modify"));
        // Three rows are over the limit of two.
        assertTrue(run("select 1001 1002 1003", "op batch_modify").contains("error: 单次修订仅支持2条数据，超过2条请分批修订。"));
        // Row 1004, already synced, blocks the revise and is counted in the message.
        assertTrue(run("select 1001 1004", "op batch_modify").contains("error: 所选数据中有1条已废弃或已同步的数据，不能修订。"));
        assertTrue(run("select 1001 1002", "op batch_modify").contains("[hrdm_midbatchmodify] open Modal"));
        // Chooses the name field, sets its new text, saves and closes the modal.
        String out = run("set fieldnames name", "set textfield 新名字", "op batch_save", "close");
        assertTrue(out.contains("success: 修订成功。"), out);
        assertEquals("新名字", row("hrdm_0person", 1002L).getString("name"));
    }

    @Test
    void mid9OpensTheCheckPageWithTheTaskAsBatch() {
        // The check page URL carries formid tst_check and the task id 100 as initbatch.
        assertTrue(onList("op datavalidation").contains("url: http://localhost:8080//index.html?formid=tst_check&initbatch=100"));
    }

    @Test
    void mid10DiscardRefusesSyncedRows() {
        assertEquals(NO_ROW, onList("op discard"));
        String out = run("select 1001 1004", "op discard", "confirm yes");
        // Of the two rows, 1001 is discarded and 1004, being synced, is refused; the tip counts
        // both outcomes.
        assertTrue(out.contains("tip: 共2条数据，成功废弃1条，失败废弃1条。\n失败原因：只能废弃同步成功以外的数据。"), out);
        // A discarded row ends in J1.
        assertEquals("J1", status(1001));
        assertEquals("G1", status(1004));
        out = run("select 1004", "op discard", "confirm yes");
        // When every selected row is refused, the result is an error rather than a count tip.
        assertTrue(out.contains("error: 废弃失败。\n失败原因：只能废弃同步成功以外的数据。"), out);
        assertTrue(run("select 1002", "op discard", "confirm yes").contains("success: 废弃成功。"));
    }

    @Test
    void mid11ShowsTheErrorTextAndHandleErrors() {
        // The number link of row 2 shows that row's init messages, so initvalidate must run first.
        String out = onList("op initvalidate", "focus hrdm_innerlisttpl", "hyperlink number 2");
        assertTrue(out.contains("<li>“性别”的值“3”不在下拉选项中。</li><li>“上级”的值“nobody”不存在。</li>"), out);
        set(row("hrdm_importtemp", 30L), "entityobjscope", null);
        // Without an entity scope on template 30, the business check cannot find an import
        // template for the table and names it in the error.
        assertTrue(run("close", "focus hrdm_innerlisttpl", "op bizvalidation").contains("error: 中间表“hrdm_0person”没有关联实体对象的导入模板。"));
    }
}
