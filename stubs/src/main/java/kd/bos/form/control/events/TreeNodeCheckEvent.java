// Stand-in for a tree node check (host platform API).
package kd.bos.form.control.events;

public class TreeNodeCheckEvent extends TreeNodeEvent {
    public TreeNodeCheckEvent(Object source, Object nodeId) { super(source, nodeId); }
}
