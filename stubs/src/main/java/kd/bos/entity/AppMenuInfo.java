// Stand-in for the platform's app menu info (host platform API): name, icon and form of a menu.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo {

    private final String id;
    private final LocaleString name;
    private final String shortcutIcon;
    private final String formId;

    public AppMenuInfo(String id, LocaleString name, String shortcutIcon, String formId) {
        this.id = id;
        this.name = name;
        this.shortcutIcon = shortcutIcon;
        this.formId = formId;
    }

    public String getId() {
        return id;
    }

    public LocaleString getName() {
        return name;
    }

    public String getShortcutIcon() {
        return shortcutIcon;
    }

    public String getFormId() {
        return formId;
    }
}
