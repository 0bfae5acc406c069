/*
 * Function-permission checks of the migration app. A refusal is shown to the user here, so
 * callers only stop.
 */
package kd.hdtc.hrdm.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public final class InitPermUtils {

    /** Permission item "start migration" on hrdm_implitem. */
    public static final String BEGIN_MIGRATE = "beginmigrate";

    private InitPermUtils() {
    }

    /**
     * Whether the current user holds the permission item on the entity; on refusal the view shows
     * the no-permission notification.
     */
    public static boolean hasPermission(IFormView view, String permItemId, String entityNumber) {
        long userId = RequestContext.get().getCurrUserId();
        if (PermissionServiceHelper.checkFunctionPermission(userId, null, entityNumber, permItemId) == 1) {
            return true;
        }
        view.showErrorNotification(ResManager.loadKDString("无权限执行该操作，请联系管理员。", "InitPermUtils_0",
            "hdtc-hrdm-business"));
        return false;
    }
}
