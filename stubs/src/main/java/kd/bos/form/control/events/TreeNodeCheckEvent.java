// Stand-in for a tree node check (host platform API).
package kd.bos.form.control.events;

public class TreeNodeCheckEvent extends TreeNodeEvent {
    private final boolean checked;

    public TreeNodeCheckEvent(Object source, Object nodeId, boolean checked) {
        super(source, nodeId);
        this.checked = checked;
    }

    public boolean isChecked() { return checked; }
}
