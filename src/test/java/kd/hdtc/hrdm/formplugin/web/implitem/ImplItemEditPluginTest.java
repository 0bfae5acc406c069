/*
 * Jobs ITEM-1..8 of the migration-object form (hrdm_implitem), with the rules they rest on: the
 * history-mode gating of the write-in operations and the F7 filters.
 */
package kd.hdtc.hrdm.formplugin.web.implitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.HostTestBase;
import standin.Store;

/**
 * Exercises the hrdm_implitem form through script lines and asserts either on the printed output
 * or on stored records. load seeds two history-model entities and the items before running its own
 * lines. Each test therefore starts with load, and later run calls continue on the same host
 * state.
 */
class ImplItemEditPluginTest extends HostTestBase {

    /** Seeds the app data and two history-model entities: haos_adminorg (special) and hrpi_empjob. */
    static String load(String... more) {
        // The seed lines run first so that the forms opened by the caller's lines find the
        // entities and items.
        run("load " + DATA + "haos_adminorg.json", "load " + DATA + "hrpi_empjob.json", "load " + DATA + "implitem.json");
        return run(more);
    }

    @Test
    void item1CaptionByMode() {
        assertTrue(load("open hrdm_implitem").contains("caption 新增迁移对象"));
        assertTrue(run("open hrdm_implitem 62").contains("caption 迁移对象详情"));
    }

    @Test
    void item2NewRecordTakesTreeNode() {
        // The new record takes group and subarea from the selected tree node, and importhisversion
        // starts at 0.
        String out = load("list hrdm_implitem", "node treeview 01010#111#223", "op new", "show");
        assertTrue(out.contains("group=11, bizsubarea=23") && out.contains("importhisversion=0"), out);
    }

    @Test
    void item3ScopeCascade() {
        String out = load("open hrdm_implitem 62", "set group 11", "show");
        // Changing the group on item 62 clears both subarea and entity scope.
        assertTrue(out.contains("group=11, bizsubarea=, entityobjscope=,"), out);
    }

    @Test
    void f7Filters() {
        // Each F7 is opened and closed after the field above it is set, so each list is filtered
        // by those choices: two subareas, two entities and one template.
        String out = load("open hrdm_implitem", "set group 11", "f7 bizsubarea", "close", "set bizsubarea 21",
            "f7 entityobjscope", "close", "set entityobjscope haos_adminorg", "f7 initimporttemplat", "close");
        assertTrue(out.contains("[hrdm_bizsubarea list] 2 rows") && out.contains("[bos_entityobject list] 2 rows")
            && out.contains("[hrdm_importtemp list] 1 rows"), out);
        // self (62) and listed predecessor (61) are left out
        assertTrue(run("open hrdm_implitem 62", "f7 frontimplitem 0").contains("[hrdm_implitem list] 5 rows"));
    }

    @Test
    void item4TemplateAndMiddleTableInStep() {
        String out = load("open hrdm_implitem", "set entityobjscope haos_adminorg", "show");
        // Choosing haos_adminorg fills template 51 and its middle table in the same step.
        assertTrue(out.contains("initimporttemplat=51, middletableconf=hrdm_0adminorg"), out);
        // Clearing the template empties the middle table too.
        assertTrue(run("set initimporttemplat null", "show").contains("initimporttemplat=, middletableconf=,"));
    }

    @Test
    void item5HistoryModeGating() {
        String out = load("open hrdm_implitem 62");
        // Item 62 offers only modes 0 and 2, and its write-in operation choices are save and
        // confirmchange.
        assertTrue(out.contains("importhisversion: items [0=不导入, 2=导入当前及历史版本]")
            && out.contains("writeinoperate: items [save=保存, confirmchange=确认变更]"), out);
        out = run("open hrdm_implitem", "set entityobjscope haos_adminorg", "show");
        // For haos_adminorg, all three modes are offered; the mode starts at 0 with save and no
        // history operation.
        assertTrue(out.contains("items [0=不导入, 1=仅导入历史版本, 2=导入当前及历史版本]")
            && out.contains("importhisversion=0, writeinoperate=save, hiswriteinoperate=,"), out);
        out = run("set importhisversion 1", "show");
        // Mode 1 (history only) empties and disables the current write-in operation and sets
        // his_save.
        assertTrue(out.contains("writeinoperate=, hiswriteinoperate=his_save") && out.contains("enable false: writeinoperate"), out);
        assertTrue(run("set importhisversion 2", "show").contains("writeinoperate=save, hiswriteinoperate=his_save"));
        out = run("set entityobjscope hrpi_empjob", "set importhisversion 2", "show");
        // For hrpi_empjob, the history operation in mode 2 is confirmchange, while haos_adminorg
        // gets his_save.
        assertTrue(out.contains("writeinoperate=save, hiswriteinoperate=confirmchange"), out);
        out = run("set entityobjscope bos_user", "show");
        // bos_user has no history mode: the mode falls back to 0 and is disabled.
        assertTrue(out.contains("importhisversion=0") && out.contains("enable false: importhisversion"), out);
    }

    @Test
    void item6PredecessorsAsRows() {
        String out = load("open hrdm_implitem 62", "show");
        assertTrue(out.contains("frontimplentryentity=[{id=0, frontimplitem=61}]"), out);
        // Predecessors are shown as entry rows; a row added on screen is saved into the
        // mulfrontimpl collection.
        run("op newentry", "set frontimplitem 63 1", "op save", "close");
        // The ids are sorted so the check does not depend on the order they are stored in.
        assertEquals("[61, 63]", Store.load("hrdm_implitem", 62L).getDynamicObjectCollection("mulfrontimpl").stream()
            .map(r -> r.getLong("fbasedataid_id")).sorted().collect(java.util.stream.Collectors.toList()).toString());
        out = run("open hrdm_implitem 62", "show");
        assertTrue(out.contains("frontimplentryentity=[{id=0, frontimplitem=61}, {id=0, frontimplitem=63}]"), out);
    }

    @Test
    void item7BatchSizeLimit() {
        String out = load("open hrdm_implitem 62", "set batchdatavolume 6000", "op save");
        // 6000 is above the 5000 limit, so save is refused and the stored value stays 0.
        assertTrue(out.contains("error: “每批次数据量”允许录入的最大值为：5000，请重新调整。"), out);
        assertEquals(0, Store.load("hrdm_implitem", 62L).getInt("batchdatavolume"));
    }

    @Test
    void item8ClosingRefreshesList() {
        String out = load("list hrdm_implitem", "select 62", "op modify", "close");
        // Closing the edit form refreshes the list before the form reports that it has closed.
        assertTrue(out.endsWith("[hrdm_implitem list] 7 rows\n[hrdm_implitem] closed\n"), out);
    }
}
