// Stand-in for the platform's operation service (runner machinery): checks, server op plugins named in metadata "operations", store writes.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.CreaterProp;
import kd.bos.exception.KDBizException;

public final class Ops {
    private Ops() { }

    public static OperationResult ok() {
        OperationResult r = new OperationResult();
        r.setSuccess(true);
        return r;
    }

    public static OperationResult fail(String message) { return fail(new OperationResult(), message, null); }

    private static OperationResult fail(OperationResult r, String message, Object pk) {
        OperateErrorInfo info = new OperateErrorInfo();
        info.setMessage(message);
        info.setPkValue(pk);
        r.getAllErrorInfo().add(info);
        r.setSuccess(false);
        r.setMessage(message);
        return r;
    }

    /**
     * Runs operation key on the entity's data: save (his_save, confirmchange alike) checks "must" fields, stamps creator and
     * create date and stores, delete removes. An empty key runs nothing and fails.
     */
    public static OperationResult run(String entity, String key, DynamicObject[] data, OperateOption option) {
        OperationResult r = ok();
        if (key == null || key.isEmpty()) {
            return fail("未指定操作编码。");
        }
        JSONObject meta = Meta.get(entity);
        boolean save = "save".equals(key) || "his_save".equals(key) || "confirmchange".equals(key);
        if (save) {
            for (DynamicObject d : data) {
                String missing = missing(meta, d);
                if (missing != null) {
                    return fail(r, "请填写“" + missing + "”。", d.getPkValue());
                }
            }
        }
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        JSONObject ops = meta == null ? null : meta.getJSONObject("operations");
        JSONObject op = ops == null ? null : ops.getJSONObject(key);
        JSONArray names = op == null ? null : op.getJSONArray("plugins");
        for (int i = 0; names != null && i < names.size(); i++) {
            try {
                AbstractOperationServicePlugIn p = (AbstractOperationServicePlugIn) Class.forName(names.getString(i)).newInstance();
                p.setOption(option);
                plugins.add(p);
            } catch (ReflectiveOperationException e) {
                return fail(r, "op plugin missing " + names.getString(i), null);
            }
        }
        try {
            BeginOperationTransactionArgs b = new BeginOperationTransactionArgs(key, data);
            // Only beginOperationTransaction and afterExecuteOperationTransaction reach the
            // plugins in this stub, whereas the platform's operation service also raises events
            // such as onAddValidators, beforeExecuteOperationTransaction and
            // endOperationTransaction, so plugin code placed in those events never runs here.
            for (AbstractOperationServicePlugIn p : plugins) {
                p.beginOperationTransaction(b);
            }
            for (DynamicObject d : meta == null ? new DynamicObject[0] : data) {
                if (save) {
                    stamp(d);
                    Store.save(d);
                } else if ("delete".equals(key)) {
                    Store.delete(entity, d.getPkValue());
                }
            }
            AfterOperationArgs a = new AfterOperationArgs(data);
            for (AbstractOperationServicePlugIn p : plugins) {
                p.afterExecuteOperationTransaction(a);
            }
        } catch (KDBizException e) {
            return fail(r, e.getMessage(), null);
        }
        r.setMessage(save ? "保存成功。" : "delete".equals(key) ? "删除成功。" : null);
        return r;
    }

    /** Stamps the creator (current user) and create date of a row that has none yet, as the platform's save does. */
    private static void stamp(DynamicObject d) {
        for (IDataEntityProperty p : d.getDataEntityType().getProperties()) {
            if ((p instanceof CreaterProp || p instanceof CreateDateProp) && d.get(p.getName()) == null) {
                d.set(p.getName(), p instanceof CreaterProp ? (Object) RequestContext.get().getCurrUserId() : new Date());
            }
        }
    }

    /** Caption of the first "must" field left empty in a row (entries row by row), or null. */
    private static String missing(JSONObject node, DynamicObject row) {
        JSONObject fields = node == null ? null : node.getJSONObject("fields");
        for (Map.Entry<String, Object> f : fields == null ? new JSONObject().entrySet() : fields.entrySet()) {
            if (f.getValue() instanceof JSONObject && ((JSONObject) f.getValue()).getBooleanValue("must") && empty(row.get(f.getKey()))) {
                return Meta.name((JSONObject) f.getValue(), f.getKey());
            }
        }
        JSONObject entries = node == null ? null : node.getJSONObject("entries");
        for (String e : entries == null ? new ArrayList<String>() : entries.keySet()) {
            for (DynamicObject r : row.getDynamicObjectCollection(e)) {
                String m = missing(entries.getJSONObject(e), r);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    /** Whether a value counts as not filled in (blank text, empty list). */
    static boolean empty(Object v) {
        if (v instanceof ILocaleString) {
            v = ((ILocaleString) v).getLocaleValue();
        }
        return v == null || v.toString().trim().isEmpty() || v instanceof Collection && ((Collection<?>) v).isEmpty();
    }
}
