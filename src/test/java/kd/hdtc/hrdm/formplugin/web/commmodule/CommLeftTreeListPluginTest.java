/*
 * Jobs TREE-1..2: the area / sub-area tree of the migration-object list.
 */
package kd.hdtc.hrdm.formplugin.web.commmodule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.list.IListView;
import kd.hdtc.hrdm.HostTestBase;
import standin.Host;

/**
 * Covers the area and sub-area tree on the migration-object list: how it is built and focused, and
 * how clicking a node filters the rows.
 */
class CommLeftTreeListPluginTest extends HostTestBase {

    @Test
    void tree1WholeTreeWithRootFocused() {
        String out = run("load " + DATA + "implitem.json", "list hrdm_implitem");
        assertTrue(out.contains("treeview: node 01010 added") && out.contains("treeview: focus 01010"), out);
        TreeNode root = ((IListView) Host.top()).getTreeListView().getTreeModel().getRoot();
        // text renders each node as its text followed by its children in brackets, so the expected
        // value has the root with two areas, each listing its items.
        assertEquals("全部[组织[组织架构, 岗位], 人员[人员档案]]", text(root));
        // Node ids join the levels with #, so 01010#111 is an area below the root.
        out = run("node treeview 01010", "node treeview 01010#111");
        assertTrue(out.contains("node 01010 children 2") && out.contains("node 01010#111 children 2"), out);
    }

    /**
     * Renders a node recursively; a node with null children gives its bare text, and List.toString
     * supplies the brackets and comma separators.
     */
    private static String text(TreeNode node) {
        return node.getText() + (node.getChildren() == null ? ""
            : node.getChildren().stream().map(CommLeftTreeListPluginTest::text).collect(Collectors.toList()).toString());
    }

    @Test
    void tree2NodeFiltersTheList() {
        run("load " + DATA + "implitem.json", "list hrdm_implitem");
        // Area 111 filters to 5 rows.
        assertTrue(run("node treeview 01010#111").endsWith("5 rows\n"));
        // Its sub-area 223 narrows this to 2 rows.
        assertTrue(run("node treeview 01010#111#223").endsWith("2 rows\n"));
        // Clicking the root again brings back all 7 rows, so each filter replaces the previous one
        // rather than adding to it.
        assertTrue(run("node treeview 01010").endsWith("7 rows\n"));
    }
}
