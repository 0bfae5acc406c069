// Stand-in for a close callback (host platform API): where a closed child's data goes.
package kd.bos.form;

import kd.bos.form.plugin.IFormPlugin;

public class CloseCallBack {
    private final IFormPlugin plugin;
    private final String className;
    private final String actionId;

    public CloseCallBack(IFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.className = plugin == null ? null : plugin.getClass().getName();
        this.actionId = actionId;
    }

    /** Routes the close to the plugin of that class on the parent view. */
    public CloseCallBack(String className, String actionId) {
        this.plugin = null;
        this.className = className;
        this.actionId = actionId;
    }

    public IFormPlugin getPlugin() { return plugin; }

    public String getClassName() { return className; }

    public String getActionId() { return actionId; }
}
