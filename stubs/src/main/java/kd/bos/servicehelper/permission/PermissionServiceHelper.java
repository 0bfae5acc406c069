// Stand-in for the platform permission service (host platform API): super-user flag and function permission.
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Perm;
import standin.Store;

public class PermissionServiceHelper {

    /** The user's `bos_user.issuperuser`; false for an unknown user. */
    public static boolean isSuperUser(long userId) {
        DynamicObject user = Store.load("bos_user", userId);
        return user != null && user.getBoolean("issuperuser");
    }

    /**
     * Function permission of a user for a permission item on an entity in an app: 1 allowed, 0 refused.
     * Super users pass; others need the item granted through {@link Perm}.
     */
    public static int checkFunctionPermission(long userId, String appId, String entityNum, String permItemId) {
        return isSuperUser(userId) || Perm.granted(permItemId) ? 1 : 0;
    }
}
