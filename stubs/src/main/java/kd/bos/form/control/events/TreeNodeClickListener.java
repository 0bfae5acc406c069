// Stand-in for a tree node click listener (host platform API).
package kd.bos.form.control.events;

public interface TreeNodeClickListener {
    default void treeNodeClick(TreeNodeEvent evt) { }

    default void treeNodeDoubleClick(TreeNodeEvent evt) { }
}
