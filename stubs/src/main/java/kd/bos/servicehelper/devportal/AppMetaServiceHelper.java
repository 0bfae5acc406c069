// Stand-in for the platform app metadata service (host platform API): an app's menus from its `bos_devportal_bizapp` row.
package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.devportal.AppMetadata;
import standin.Store;

public class AppMetaServiceHelper {

    /** The app's metadata with one menu element per row of entry `menus`; no menus for an unknown app. */
    public static AppMetadata loadAppMetadataFromCacheById(String appId, boolean fromCache) {
        DynamicObject app = appId == null ? null : Store.load("bos_devportal_bizapp", appId);
        AppMetadata meta = new AppMetadata();
        if (app == null) {
            return meta;
        }
        for (DynamicObject row : app.getDynamicObjectCollection("menus")) {
            AppMenuElement menu = new AppMenuElement();
            menu.setId(row.getString("menuid"));
            menu.setParameter(row.getString("parameter"));
            meta.getAppMenus().add(menu);
        }
        return meta;
    }
}
