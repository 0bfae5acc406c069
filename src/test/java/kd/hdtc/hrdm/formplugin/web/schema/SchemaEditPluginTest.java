/*
 * Jobs SCH-1..7 and FU-3 of the migration-plan form (hrdm_schema).
 */
package kd.hdtc.hrdm.formplugin.web.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.HostTestBase;
import standin.Host;
import standin.Store;

/**
 * Each test drives the hrdm_schema form through the runner's text commands and asserts on the text
 * that run returns for them; node keys pair a level with an id, so 0 is the root, 1_12 area 12 and
 * 2_21 sub-area 21.
 */
class SchemaEditPluginTest extends HostTestBase {

    /** Opens saved plan 91: areas 11, 12; sub-areas 21, 22; items 61 (in 21) and 62 (in 22). */
    private static String openPlan() {
        // Loading the item fixture before opening means every test that calls this starts from the
        // same stored plan 91.
        return run("load " + DATA + "implitem.json", "open hrdm_schema 91");
    }

    @Test
    void sch1BindBuildsTreeAndCache() {
        String out = openPlan();
        // Binding the saved plan builds the tree from root node 0, and because the plan already
        // has groups the sub-area field stays enabled, unlike the new plan in sch2.
        assertTrue(out.contains("treeviewap: node 0 added") && !out.contains("enable false: bizsubarea"), out);
        // Area 12 shows only item 62, because 62 sits in sub-area 22, which belongs to that area.
        assertTrue(run("node treeviewap 1_12", "show").contains("entryentity=[{id=0, item=62}]"));
    }

    @Test
    void sch2GroupDrivesSubAreas() {
        // A new plan starts with bizsubarea disabled, and setting group 12 enables it; the picker
        // then lists the single sub-area of that group.
        String out = run("load " + DATA + "implitem.json", "open hrdm_schema", "set group [12]", "f7 bizsubarea");
        assertTrue(out.contains("enable false: bizsubarea") && out.contains("enable true: bizsubarea"), out);
        assertTrue(out.contains("[hrdm_bizsubarea list] 1 rows"), out);
        // The picker list has to be closed first; clearing the group then empties bizsubarea and
        // disables it again.
        out = run("close", "set group []", "show");
        assertTrue(out.contains("bizsubarea=[]") && out.contains("bizsubarea.enable = false"), out);
    }

    @Test
    void sch3NodeShowsItsSubAreasItems() {
        openPlan();
        // Sub-area 21 filters the grid to item 61, while the root lists every planned row, 61 and
        // then 62.
        assertTrue(run("node treeviewap 2_21", "show").contains("entryentity=[{id=0, item=61}]"));
        assertTrue(run("node treeviewap 0", "show").contains("entryentity=[{id=0, item=61}, {id=0, item=62}]"));
        // sub-areas removed: the root shows none of their rows; a new plan's root an empty grid
        assertTrue(run("set bizsubarea []", "node treeviewap 0", "show").contains("entryentity=[]"));
        // A new, unsaved plan has no cached rows, yet clicking its root must still give an empty
        // grid rather than an exception.
        String out = run("close", "open hrdm_schema", "node treeviewap 0", "show");
        assertTrue(out.contains("entryentity=[]") && !out.contains("exception"), out);
    }

    @Test
    void sch4ItemPickerOffersShownSubAreasNotInPlan() {
        openPlan();
        // sub-areas 21, 23 hold 61, 63, 71, 72, 74; 61 is planned already
        String out = run("set bizsubarea [21,22,23]", "node treeviewap 1_11", "op newentry", "f7 item 1");
        assertTrue(out.contains("[hrdm_implitem list] 4 rows"), out);
        // The returned 63 goes into the row added under area 11, yet sub-area 23's grid then shows
        // it, so the row is filed under its item's own sub-area.
        run("return 63", "node treeviewap 2_22", "node treeviewap 2_23");
        assertTrue(run("show").contains("entryentity=[{id=0, item=63}]"));
        // a rebuilt tree or a save leaves the clicked node: the picker offers the field's sub-areas
        assertTrue(run("set bizsubarea [22,23]", "f7 item 0").contains("[hrdm_implitem list] 3 rows"));
        // After a save, just as after a rebuilt tree, no node counts as clicked, so the picker
        // again offers 3 rows taken from the field's sub-areas.
        assertTrue(run("close", "node treeviewap 2_22", "op save", "f7 item 0").contains("[hrdm_implitem list] 3 rows"));
    }

    @Test
    void sch5DeletedRowsLeaveThePlan() {
        openPlan();
        // Deleting the only row of sub-area 21 and going back to the root shows that the row left
        // the cached plan and did not just vanish from the node's grid.
        run("node treeviewap 2_21", "row entryentity 0", "op deleteentry", "node treeviewap 0");
        assertTrue(run("show").contains("entryentity=[{id=0, item=62}]"));
        // the only row of sub-area 22 re-picked at the root with 21's item 61: 62 leaves the plan
        run("f7 item 0", "return 61", "node treeviewap 0");
        assertTrue(run("show").contains("entryentity=[{id=0, item=61}]"));
    }

    @Test
    void sch6SaveOrdersByIndexAndConfirmsEmpty() {
        // Saving sets the tree focus back on the root.
        String out = openPlan() + run("op save");
        assertTrue(out.contains("treeviewap: focus 0"), out);
        // The stored seq order is 62 and then 61, which differs from the grid order 61, 62 seen at
        // the root in sch3.
        assertEquals("[62, 61]", orderOf());
        // Selecting both rows at the root and deleting them empties the plan, so the save asks for
        // confirmation before storing it.
        out = run("node treeviewap 0", "row entryentity 0 1", "op deleteentry", "op save");
        assertTrue(out.contains("confirm: 当前迁移方案下的迁移对象编排区域无任何数据，是否保存迁移方案？"), out);
        run("confirm yes");
        // After "yes" the plan is stored with no entry rows at all.
        assertEquals("[]", orderOf());
    }

    /** Item ids of the stored plan in seq order. */
    private static String orderOf() {
        // Rows are sorted by seq, and item_id reads the primary key of each row's item reference.
        return Store.load("hrdm_schema", 91L).getDynamicObjectCollection("entryentity").stream()
            .sorted((a, b) -> a.getInt("seq") - b.getInt("seq")).map(r -> r.getLong("item_id"))
            .collect(Collectors.toList()).toString();
    }

    @Test
    void sch7Fu3ItemOpensReadOnlyOnce() {
        openPlan();
        // The hyperlink on row 1's item opens the item form in a new tab, and the next assertion
        // checks that it opens in VIEW status.
        String out = run("hyperlink item 1");
        assertTrue(out.contains("[hrdm_implitem] open MainNewTabPage") && out.contains("caption 迁移对象详情"), out);
        assertEquals("VIEW", Host.top().getFormShowParameter().getStatus().name());
        // Clicking the same item again from the plan activates the tab already open instead of
        // opening a second one.
        out = run("focus hrdm_schema", "hyperlink item 1");
        assertTrue(out.contains("[hrdm_implitem] activated") && !out.contains("open MainNewTabPage"), out);
    }
}
