// Stand-in for the platform's app metadata cache (host platform API): apps and menus from bos_devportal_bizapp rows.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

/** Apps are rows of {@code bos_devportal_bizapp} (pk = app id); menus its entry {@code menus} keyed by {@code menuid}. */
public class AppMetadataCache {

    /** The app, or null when no such row. */
    public static AppInfo getAppInfo(String appId) {
        DynamicObject app = appId == null ? null : Store.load("bos_devportal_bizapp", appId);
        return app == null ? null
            : new AppInfo(app.getString("number"), app.getLocaleString("name"), app.getString("homenum"));
    }

    /** The app's menu with exactly that id, or null. */
    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        DynamicObject app = appId == null ? null : Store.load("bos_devportal_bizapp", appId);
        if (app != null) {
            for (DynamicObject menu : app.getDynamicObjectCollection("menus")) {
                if (java.util.Objects.equals(menu.getString("menuid"), menuId)) {
                    return new AppMenuInfo(menu.getLocaleString("name"), menu.getString("shortcuticon"));
                }
            }
        }
        return null;
    }
}
