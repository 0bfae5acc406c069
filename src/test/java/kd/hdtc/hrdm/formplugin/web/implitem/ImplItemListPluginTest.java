/*
 * Job ILIST-1: starting a migration from the migration-object list.
 */
package kd.hdtc.hrdm.formplugin.web.implitem;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.HostTestBase;

/**
 * Walks the beginmigrate list operation through its cases. A selection of only disabled items gets
 * a tip. A mixed selection asks for confirmation and still needs permission. Confirming as user 1
 * opens the creation dialog with the enabled item alone, and an all-enabled selection opens it
 * without asking.
 */
class ImplItemListPluginTest extends HostTestBase {

    @Test
    void ilist1BeginMigrate() {
        // Item 63 is disabled, so selecting it alone gives the tip.
        String out = run("load " + DATA + "implitem.json", "list hrdm_implitem", "select 63", "op beginmigrate");
        assertTrue(out.contains("tip: 请至少选择一条已启用的数据。"), out);
        out = run("select 61 63", "op beginmigrate", "user 2", "confirm yes");
        assertTrue(out.contains("confirm: 选择的迁移对象中包含已禁用的数据") && out.contains("error: 无权限执行该操作")
            && !out.contains("createtaskdialog"), out);
        out = run("user 1", "op beginmigrate", "confirm yes", "show");
        assertTrue(out.contains("[hrdm_createtaskdialog] open Modal") && out.contains("caption 创建迁移任务")
            && out.contains("implitemrel=61") && !out.contains("implitemrel=63"), out);
        // Items 61 and 62 are both enabled, so no confirm comes before the dialog.
        out = run("close", "select 61 62", "op beginmigrate");
        assertTrue(out.contains("[hrdm_createtaskdialog] open Modal") && !out.contains("confirm:"), out);
    }
}
