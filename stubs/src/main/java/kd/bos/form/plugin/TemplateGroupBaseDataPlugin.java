// Stand-in for the group-tree plugin of base-data lists (host platform API).
package kd.bos.form.plugin;

public class TemplateGroupBaseDataPlugin extends AbstractFormPlugin {
}
