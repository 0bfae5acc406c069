// Stand-in for the platform's app menu info (host platform API): name and icon of a menu.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo {

    private final LocaleString name;
    private final String shortcutIcon;

    public AppMenuInfo(LocaleString name, String shortcutIcon) {
        this.name = name;
        this.shortcutIcon = shortcutIcon;
    }

    public LocaleString getName() {
        return name;
    }

    public String getShortcutIcon() {
        return shortcutIcon;
    }
}
