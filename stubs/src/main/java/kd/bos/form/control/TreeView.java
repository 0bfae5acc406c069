// Stand-in for a tree view (host platform API): nodes, focus, checked ids, node events.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;

public class TreeView extends Control {
    private final TreeState state = new TreeState();

    public void addNode(TreeNode node) {
        log("node " + node.getId() + " added");
    }

    public void focusNode(TreeNode node) {
        log("focus " + (node == null ? null : node.getId()));
    }

    public void checkNodes(List<TreeNode> list) {
        for (TreeNode n : list) {
            if (!state.checked.contains(n.getId())) {
                state.checked.add(n.getId());
            }
        }
        log("checked " + state.checked);
    }

    public void deleteAllNodes() {
        state.checked.clear();
        log("nodes cleared");
    }

    /**
     * Multi-select, root visibility, dragging and dropping do nothing in this stub, unlike the
     * platform tree, where these settings change how the tree behaves on the client.
     */
    public void setMulti(boolean multi) { }

    public void setRootVisible(boolean visible) { }

    public void setDraggable(boolean draggable) { }

    public void setDroppable(boolean droppable) { }

    public void addTreeNodeClickListener(TreeNodeClickListener listener) { on("treeNodeClick").add(listener); }

    public void addTreeNodeCheckListener(TreeNodeCheckListener listener) { on("treeNodeCheck").add(listener); }

    public TreeState getTreeState() { return state; }

    /** Client state of the tree: the checked node ids. */
    public static class TreeState {
        private final List<String> checked = new ArrayList<>();

        public List<String> getCheckedNodeIds() { return checked; }
    }
}
