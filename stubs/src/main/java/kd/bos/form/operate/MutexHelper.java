// Stand-in for the data lock service (host platform API): a lock is granted to one page per id.
package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.mutex.impl.MutexLockInfo;
import standin.FormView;

public class MutexHelper {
    private static final Map<String, String> LOCKS = new HashMap<>();

    /** Grants the lock when no other open page holds it; else fills errMsg. */
    public static boolean require(IFormView view, MutexLockInfo info, StringBuilder errMsg) {
        String id = info.getEntityNumber() + "/" + info.getDataObjId() + "/" + info.getOperationKey();
        String holder = LOCKS.get(id);
        if (holder != null && !holder.equals(view.getPageId()) && FormView.find(holder) != null) {
            errMsg.append("数据已被其他用户锁定，不能执行此操作。");
            return false;
        }
        LOCKS.put(id, view.getPageId());
        return true;
    }

    /** Drops every lock (runner reset). */
    public static void reset() { LOCKS.clear(); }
}
