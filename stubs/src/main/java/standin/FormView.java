// Stand-in for the platform's view runtime (runner machinery): one open form with its plugins, model, controls, page cache and client log.
package standin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataListener;
import kd.bos.entity.operate.DefaultEntityOperate;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.MulComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

/**
 * Runs one form in memory for the runner. Opening a view loads the plugins declared in its
 * metadata and calls initialize, registerListener and preOpenForm on them. It then loads the
 * stored row for the show parameter's pk, or creates new data, and binds. Where the platform would
 * draw on a client, this stub appends text lines to the shared OUT list instead: notifications,
 * confirms, visibility and enable changes, captions and closing. The open-view map, focus, page
 * counter and pending confirms are static and shared by every view until resetAll clears them.
 */
public class FormView implements IFormView {
    /** Open views by page id, in activation order. */
    private static final LinkedHashMap<String, FormView> OPEN = new LinkedHashMap<>();
    /** Everything the client would show, in order; the runner prints it. */
    static final List<String> OUT = new ArrayList<>();
    private static final List<Object[]> CONFIRMS = new ArrayList<>();
    private static int pageSeq;
    private static FormView main;
    private static FormView focused;

    protected final FormShowParameter param;
    protected FormView parent;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    protected final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, String[]> controlSpecs = new LinkedHashMap<>();
    private final Map<String, List<Object>> listeners = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private final Map<String, String> states = new TreeMap<>();
    protected final AbstractFormDataModel model;
    private Object returnData;
    private boolean closed;
    private String f7Field;
    private int f7Row;

    public FormView(FormShowParameter param) {
        this.param = param;
        this.model = new AbstractFormDataModel(this, entity()) { };
        buildControls();
    }

    public static String newPageId() { return "page" + (++pageSeq); }

    /** The open view of a page id, or null. */
    public static FormView find(String pageId) { return OPEN.get(pageId); }

    /** The portal page every opened form hangs under. */
    public static FormView main() {
        if (main == null) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId("main");
            p.setPageId("root");
            main = new FormView(p);
        }
        return main;
    }

    /** The view the user works on: the focused one, else the last opened page that is not embedded. */
    public static FormView top() {
        if (focused != null && !focused.closed) {
            return focused;
        }
        FormView last = null;
        for (FormView v : OPEN.values()) {
            if (!v.embedded()) {
                last = v;
            }
        }
        return last;
    }

    public static List<FormView> openViews() { return new ArrayList<>(OPEN.values()); }

    /** Forgets every view, confirm and counter (runner reset). */
    public static void resetAll() {
        OPEN.clear();
        OUT.clear();
        CONFIRMS.clear();
        pageSeq = 0;
        main = null;
        focused = null;
    }

    /** Opens a form (a list for a ListShowParameter) under a parent view and runs its opening events. */
    public static FormView open(FormShowParameter p, FormView parent) {
        FormView v = p instanceof ListShowParameter ? new ListView((ListShowParameter) p) : new FormView(p);
        v.parent = parent;
        v.start();
        return v;
    }

    /** Entity number of the model. */
    protected String entity() { return Meta.entityOf(param.getFormId()); }

    /** Metadata that declares this view's controls and plugins. */
    protected List<JSONObject> metas() {
        List<JSONObject> l = new ArrayList<>();
        for (String n : new String[] {entity(), param.getFormId()}) {
            if (Meta.get(n) != null && !l.contains(Meta.get(n))) {
                l.add(Meta.get(n));
            }
        }
        return l;
    }

    protected List<String> pluginNames() { return names(Meta.get(param.getFormId()), "plugins"); }

    protected static List<String> names(JSONObject meta, String key) {
        List<String> l = new ArrayList<>();
        JSONArray a = meta == null ? null : meta.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) {
            l.add(a.getString(i));
        }
        return l;
    }

    protected String label() { return param.getFormId(); }

    public boolean embedded() {
        return param.getOpenStyle().getShowType() == ShowType.InContainer || param.getOpenStyle().getTargetKey() != null;
    }

    private void buildControls() {
        for (Map.Entry<String, JSONObject> f : model.getFieldSpecs().entrySet()) {
            Control c = make(f.getValue().getString("type"));
            addControl(f.getKey(), c.getClass() == Control.class ? new FieldEdit() : c);
        }
        for (JSONObject meta : metas()) {
            entryGrids(meta.getJSONObject("entries"));
            JSONObject cs = meta.getJSONObject("controls");
            for (String k : cs == null ? new ArrayList<String>() : cs.keySet()) {
                Object s = cs.get(k);
                String type = s instanceof JSONObject ? ((JSONObject) s).getString("type") : String.valueOf(s);
                controlSpecs.put(k, new String[] {type, s instanceof JSONObject ? ((JSONObject) s).getString("parent") : null});
                addControl(k, make(type));
            }
        }
    }

    private void entryGrids(JSONObject entries) {
        for (String k : entries == null ? new ArrayList<String>() : entries.keySet()) {
            addControl(k, entries.getJSONObject(k).getBooleanValue("tree") ? new TreeEntryGrid() : new EntryGrid());
            entryGrids(entries.getJSONObject(k).getJSONObject("entries"));
        }
    }

    protected void addControl(String key, Control c) {
        c.setKey(key);
        c.setView(this);
        controls.put(key, c);
    }

    private static Control make(String type) {
        switch (type == null ? "" : type) {
            case "button": return new Button();
            case "label": return new Label();
            case "tab": return new Tab();
            case "wizard": return new Wizard();
            case "treeview": return new TreeView();
            case "progressbar": return new ProgressBar();
            case "container": case "flexpanel": case "tabpage": return new Container();
            case "richtexteditor": return new RichTextEditor();
            case "text": case "largetext": case "muliLangText": case "telephone": case "email":
                return new TextEdit();
            case "combo": return new ComboEdit();
            case "mulcombo": return new MulComboEdit();
            case "basedata": case "mulbasedata": case "user": case "employee": case "creater": case "modifier":
                return new BasedataEdit();
            default: return new Control();
        }
    }

    /** Runs the opening events in the platform's order. */
    protected void start() {
        // the platform hands show parameters over as JSON: arrays arrive as lists
        param.getCustomParams().replaceAll((k, v) -> v instanceof Object[] ? new ArrayList<>(Arrays.asList((Object[]) v)) : v);
        OPEN.put(getPageId(), this);
        if (!embedded()) {
            focused = this;
        }
        ShowType st = param.getOpenStyle().getShowType();
        st = st != null ? st : param.getOpenStyle().getClientShowType();
        log("open " + (st == null ? "" : st + " ") + getPageId());
        for (String name : pluginNames()) {
            try {
                AbstractFormPlugin p = (AbstractFormPlugin) Class.forName(name).newInstance();
                p.setView(this);
                plugins.add(p);
            } catch (ReflectiveOperationException e) {
                log("plugin missing " + name);
            }
        }
        EventObject e = new EventObject(this);
        fire(AbstractFormPlugin::initialize);
        fire(p -> p.registerListener(e));
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(param);
        fire(p -> p.preOpenForm(pre));
        if (param.getCaption() != null) {
            log("caption " + param.getCaption());
        }
        load();
        bind();
    }

    /** Loads the record of the pk in the show parameter, else creates new data. */
    protected void load() {
        Object pk = param instanceof BaseShowParameter ? ((BaseShowParameter) param).getPkId() : null;
        if (pk != null && !"".equals(pk) && !"0".equals(pk.toString()) && reload(pk)) {
            return;
        }
        if (param.getStatus() == null) {
            param.setStatus(OperationStatus.ADDNEW);
        }
        BizDataEventArgs b = new BizDataEventArgs();
        fire(p -> p.createNewData(b));
        model.setDataEntity(model.newDataEntity());
        EventObject e = new EventObject(this);
        fire(p -> p.afterCreateNewData(e));
    }

    private boolean reload(Object pk) {
        DynamicObject d = Meta.exists(entity()) ? Store.load(entity(), pk) : null;
        if (d == null) {
            log("error: 数据不存在 " + pk);
            return false;
        }
        model.setDataEntity(d);
        if (param.getStatus() == null) {
            param.setStatus(OperationStatus.EDIT);
        }
        EventObject e = new EventObject(this);
        fire(p -> p.afterLoadData(e));
        return true;
    }

    protected void bind() {
        EventObject e = new EventObject(this);
        fire(p -> p.beforeBindData(e));
        fire(p -> p.afterBindData(e));
        updateView();
    }

    /** Calls every plugin of this view. */
    public void fire(Consumer<AbstractFormPlugin> call) {
        for (AbstractFormPlugin p : new ArrayList<>(plugins)) {
            call.accept(p);
        }
    }

    /** Listeners of one kind on a control key (registered through the control or the plugin). */
    public List<Object> listeners(String kind, String key) {
        return listeners.computeIfAbsent(kind + ":" + key, k -> new ArrayList<>());
    }

    /** Appends a line to this view's client log. */
    public void log(String text) {
        OUT.add("[" + label() + "] " + text);
    }

    public void activate() {
        OPEN.remove(getPageId());
        OPEN.put(getPageId(), this);
        focused = this;
    }

    /** Adds a control made at runtime (e.g. by the host). */
    public void putControl(Control c) { controls.put(c.getKey(), c); }

    /** Listeners of one kind on any control. */
    public List<Object> allListeners(String kind) {
        List<Object> l = new ArrayList<>();
        listeners.forEach((k, v) -> {
            if (k.startsWith(kind + ":")) {
                v.stream().filter(o -> !l.contains(o)).forEach(l::add);
            }
        });
        return l;
    }

    // ---- IFormView

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null && key != null) {
            OnGetControlArgs a = new OnGetControlArgs(this, key);
            fire(p -> p.onGetControl(a));
            c = a.getControl();
            if (c != null) {
                controls.put(key, c);
            }
        }
        return (T) c;
    }

    @Override
    public IDataModel getModel() { return model; }

    @Override
    public FormShowParameter getFormShowParameter() { return param; }

    private final IPageCache pageCache = new IPageCache() {
        public String get(String key) { return cache.get(key); }

        public void put(String key, String value) { cache.put(key, value); }

        public void remove(String key) { cache.remove(key); }
    };

    @Override
    public IPageCache getPageCache() { return pageCache; }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) pageCache;
        }
        return type == IClientViewProxy.class ? (T) (IClientViewProxy) (a, d) -> log("client " + a + " " + JSON.toJSONString(d)) : null;
    }

    @Override
    public String getPageId() { return param.getPageId(); }

    @Override
    public IFormView getParentView() { return parent; }

    @Override
    public IFormView getParentViewNoPlugin() { return parent; }

    @Override
    public IFormView getMainView() { return main(); }

    @Override
    public IFormView getView(String pageId) { return find(pageId); }

    @Override
    public IFormView getViewNoPlugin(String pageId) { return find(pageId); }

    @Override
    public void setVisible(Boolean visible, String... keys) { state("visible", visible, -1, keys); }

    @Override
    public void setEnable(Boolean enable, String... keys) { state("enable", enable, -1, keys); }

    @Override
    public void setEnable(Boolean enable, int row, String... keys) { state("enable", enable, row, keys); }

    private void state(String what, Object value, int row, String... keys) {
        for (String k : keys) {
            states.put(k + (row < 0 ? "" : "[" + row + "]") + "." + what, String.valueOf(value));
        }
        log(what + " " + value + (row < 0 ? "" : " row " + row) + ": " + String.join(",", keys));
    }

    @Override
    public void updateView() {
        for (String k : controls.keySet()) {
            if (model.isEntry(k)) {
                packageEntry(k);
            }
        }
    }

    @Override
    public void updateView(String key) {
        if (model.isEntry(key)) {
            packageEntry(key);
        }
    }

    @Override
    public void updateView(String key, int row) { }

    /** Sends each cell of an entry to its package-data listeners. */
    private void packageEntry(String entry) {
        List<Object> ls = listeners("package", entry);
        if (ls.isEmpty() || model.getDataEntity() == null) {
            return;
        }
        List<DynamicObject> rows = new ArrayList<>(model.getEntryEntity(entry));
        for (int i = 0; i < rows.size(); i++) {
            for (String f : model.getFieldSpecs().keySet()) {
                if (entry.equals(model.entryOf(f))) {
                    PackageDataEvent e = new PackageDataEvent(getControl(f), rows.get(i), i);
                    for (Object l : new ArrayList<>(ls)) {
                        ((PackageDataListener) l).packageData(e);
                    }
                }
            }
        }
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> meta) {
        if (meta.containsKey("text")) {
            states.put(key + ".caption", String.valueOf(meta.get("text")));
        }
        log("metadata " + key + " " + JSON.toJSONString(meta));
    }

    @Override
    public void showForm(FormShowParameter p) {
        FormView existing = find(p.getPageId());
        if (existing != null) {
            existing.activate();
            existing.log("activated");
            return;
        }
        FormView under = p.getParentPageId() == null || find(p.getParentPageId()) == null ? this : find(p.getParentPageId());
        String target = p.getOpenStyle().getTargetKey();
        for (FormView v : openViews()) {
            if (target != null && v.parent == under && target.equals(v.param.getOpenStyle().getTargetKey())) {
                v.close();
            }
        }
        open(p, under);
    }

    /** Opens the base-data picker of a field (after beforeF7Select listeners). */
    public void f7(String field, int row) {
        if (row >= 0 && model.entryOf(field) != null && !model.entryOf(field).isEmpty()) {
            model.setEntryCurrentRowIndex(model.entryOf(field), row);
        }
        JSONObject spec = model.getFieldSpecs().get(field);
        ListShowParameter lsp = new ListShowParameter();
        lsp.setFormId("bos_listf7");
        lsp.setBillFormId(spec == null || spec.getString("entity") == null ? "bos_user" : spec.getString("entity"));
        lsp.getOpenStyle().setShowType(ShowType.Modal);
        kd.bos.form.field.events.BeforeF7SelectEvent e = new kd.bos.form.field.events.BeforeF7SelectEvent(
                getControl(field), model.getProperty(field), lsp, model.getValue(field, row));
        for (Object l : new ArrayList<>(listeners("beforeF7", field))) {
            ((kd.bos.form.field.events.BeforeF7SelectListener) l).beforeF7Select(e);
        }
        FormView picker = open(lsp, this);
        picker.f7Field = field;
        picker.f7Row = row;
    }

    private void f7Returned(String field, int row, Object data) {
        List<Object> pks = new ArrayList<>();
        if (data instanceof ListSelectedRowCollection) {
            pks.addAll(Arrays.asList(((ListSelectedRowCollection) data).getPrimaryKeyValues()));
        } else if (data instanceof Collection) {
            pks.addAll((Collection<?>) data);
        } else if (data != null) {
            pks.add(data);
        }
        JSONObject spec = model.getFieldSpecs().get(field);
        boolean mul = spec != null && "mulbasedata".equals(spec.getString("type"));
        model.setValue(field, mul ? pks : pks.isEmpty() ? null : pks.get(0), row);
        AfterF7SelectEvent e = new AfterF7SelectEvent(getControl(field));
        for (Object l : new ArrayList<>(listeners("afterF7", field))) {
            ((AfterF7SelectListener) l).afterF7Select(e);
        }
    }

    @Override
    public void showTipNotification(String msg) { log("tip: " + msg); }

    @Override
    public void showErrorNotification(String msg) { log("error: " + msg); }

    @Override
    public void showSuccessNotification(String msg) { log("success: " + msg); }

    @Override
    public void showMessage(String msg, String detail, MessageTypes type) {
        log("message: " + msg + (detail == null || detail.isEmpty() ? "" : " | " + detail));
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(null, msg, null, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmTypes type, ConfirmCallBackListener listener) {
        showConfirm(null, msg, null, options, type, listener, null, null);
    }

    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> btnNames) {
        showConfirm(null, msg, detail, options, type, listener, btnNames, null);
    }

    @Override
    public void showConfirm(String title, String msg, String detail, MessageBoxOptions options, ConfirmTypes type,
            ConfirmCallBackListener listener, Map<Integer, String> btnNames, String custom) {
        log("confirm: " + (title == null || title.isEmpty() ? "" : title + " | ") + msg
                + (detail == null || detail.isEmpty() ? "" : " | " + detail) + " [" + options + (btnNames == null ? "" : " " + btnNames.values()) + "]");
        // A confirm does not block here: the call returns at once and the dialog waits in CONFIRMS
        // until the runner calls answer, which then delivers confirmCallBack.
        CONFIRMS.add(new Object[] {this, listener, options});
    }

    /** Answers the latest pending confirm; false when none is pending. */
    public static boolean answer(boolean yes) {
        if (CONFIRMS.isEmpty()) {
            return false;
        }
        Object[] c = CONFIRMS.remove(CONFIRMS.size() - 1);
        FormView v = (FormView) c[0];
        ConfirmCallBackListener l = (ConfirmCallBackListener) c[1];
        // A refusal gives Cancel for an OKCancel box and No for any other options.
        MessageBoxResult r = yes ? MessageBoxResult.Yes : c[2] == MessageBoxOptions.OKCancel ? MessageBoxResult.Cancel : MessageBoxResult.No;
        MessageBoxClosedEvent e = new MessageBoxClosedEvent(v, l == null ? null : l.getCallBackId(), r);
        if (l != null && l.getPlugin() != null) {
            l.getPlugin().confirmCallBack(e);
        } else {
            v.fire(p -> p.confirmCallBack(e));
        }
        return true;
    }

    /** One poll of every started progress bar. */
    public static void tick() {
        for (FormView v : openViews()) {
            for (Control c : new ArrayList<>(v.controls.values())) {
                if (c instanceof ProgressBar && ((ProgressBar) c).isStarted()) {
                    ProgressEvent e = new ProgressEvent(c);
                    for (Object l : new ArrayList<>(v.listeners("progress", c.getKey()))) {
                        ((ProgresssListener) l).onProgress(e);
                    }
                    // The bar's percent changes only when a listener set a progress of 0 or more
                    // that differs from the current percent.
                    if (e.getProgress() >= 0 && e.getProgress() != ((ProgressBar) c).getPercent()) {
                        ((ProgressBar) c).setPercent(e.getProgress());
                    }
                }
            }
        }
    }

    @Override
    public void showOperationResult(OperationResult r) {
        StringBuilder sb = new StringBuilder(r.getMessage() == null ? "" : r.getMessage());
        for (OperateErrorInfo i : r.getAllErrorInfo()) {
            if (!sb.toString().contains(i.getMessage())) {
                sb.append(sb.length() == 0 ? "" : " ").append(i.getMessage());
            }
        }
        log((r.isSuccess() ? "success: " : "error: ") + sb);
    }

    @Override
    public OperationResult invokeOperation(String key) { return invokeOperation(key, null); }

    @Override
    public OperationResult invokeOperation(String key, OperateOption option) {
        OperateOption opt = option == null ? OperateOption.create() : option;
        // Only the "save" key gets a Save operate object; every other key gets a
        // DefaultEntityOperate here.
        FormOperate src = "save".equals(key) ? new Save() : new DefaultEntityOperate();
        src.setOperateKey(key);
        src.setOption(opt);
        BeforeDoOperationEventArgs be = new BeforeDoOperationEventArgs(src);
        fire(p -> p.beforeDoOperation(be));
        if (be.isCancel()) {
            return null;
        }
        OperationResult r = execute(key, opt);
        if (!closed) {
            AfterDoOperationEventArgs ae = new AfterDoOperationEventArgs(src, key, r);
            fire(p -> p.afterDoOperation(ae));
        }
        return r;
    }

    /** The built-in part of an operation: save, delete, refresh, new, close, entry rows; others only run op plugins. */
    protected OperationResult execute(String key, OperateOption opt) {
        switch (key) {
            case "close":
                close();
                return Ops.ok();
            case "refresh":
                Object pk = model.getDataEntity() == null ? null : model.getDataEntity().getPkValue();
                if (pk != null && !"0".equals(pk.toString())) {
                    reload(pk);
                }
                bind();
                return Ops.ok();
            case "new":
                param.setStatus(OperationStatus.ADDNEW);
                if (param instanceof BaseShowParameter) {
                    ((BaseShowParameter) param).setPkId(null);
                }
                load();
                bind();
                return Ops.ok();
            case "newentry":
            case "deleteentry":
                String entry = opEntry();
                if (entry == null) {
                    return Ops.fail("no entry grid");
                }
                if ("newentry".equals(key)) {
                    model.createNewEntryRow(entry);
                    return Ops.ok();
                }
                int[] rows = ((EntryGrid) controls.get(entry)).getSelectRows();
                Arrays.sort(rows);
                for (int i = rows.length - 1; i >= 0; i--) {
                    model.deleteEntryRow(entry, rows[i]);
                }
                return Ops.ok();
            default:
                // The must-input check covers header fields only, because mustMissing skips any
                // field whose entryOf is not the empty header level.
                String must = "save".equals(key) ? mustMissing() : null;
                OperationResult r = must != null ? Ops.fail("请填写“" + must + "”。")
                    : Ops.run(entity(), key, new DynamicObject[] {model.getDataEntity()}, opt);
                if (r.isSuccess() && "save".equals(key)) {
                    param.setStatus(OperationStatus.EDIT);
                    if (param instanceof BaseShowParameter) {
                        ((BaseShowParameter) param).setPkId(model.getDataEntity().getPkValue());
                    }
                    model.setDataChanged(false);
                }
                if (!r.isSuccess() || "save".equals(key) || "delete".equals(key)) {
                    showOperationResult(r);
                }
                return r;
        }
    }

    /** Caption of the first header field a plugin made mandatory that is left empty, or null. */
    private String mustMissing() {
        for (Control c : controls.values()) {
            if (c instanceof FieldEdit && ((FieldEdit) c).isMustInput() && "".equals(model.entryOf(c.getKey()))
                    && Ops.empty(model.getValue(c.getKey()))) {
                return Meta.name(model.getFieldSpecs().get(c.getKey()), c.getKey());
            }
        }
        return null;
    }

    /** The entry an entry operation works on: the first grid with a selection, else the first grid. */
    private String opEntry() {
        String first = null;
        for (Control c : controls.values()) {
            if (c instanceof EntryGrid) {
                first = first == null ? c.getKey() : first;
                if (((EntryGrid) c).getSelectRows().length > 0) {
                    return c.getKey();
                }
            }
        }
        return first;
    }

    @Override
    public void sendFormAction(IFormView view) { }

    @Override
    public void returnDataToParent(Object data) { returnData = data; }

    /** What the runner's plain `return` hands back: the list selection on lists, else nothing. */
    public Object defaultReturn() { return null; }

    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent be = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(be));
        if (be.isCancel()) {
            return;
        }
        closed = true;
        OPEN.remove(getPageId());
        log("closed");
        if (focused == this) {
            focused = null;
        }
        CONFIRMS.removeIf(c -> c[0] == this);
        // Children are closed after this view is already marked closed, so each child returns at
        // its parent-closed check and its return data and close callback never reach this view.
        for (FormView c : openViews()) {
            if (c.parent == this) {
                c.close();
            }
        }
        if (parent == null || parent.closed) {
            return;
        }
        if (f7Field != null && returnData != null) {
            parent.f7Returned(f7Field, f7Row, returnData);
        }
        CloseCallBack cb = param.getCloseCallBack();
        if (cb != null) {
            ClosedCallBackEvent e = new ClosedCallBackEvent(parent, cb.getActionId(), returnData);
            IFormPlugin target = cb.getPlugin();
            for (AbstractFormPlugin p : parent.plugins) {
                target = target == null && p.getClass().getName().equals(cb.getClassName()) ? p : target;
            }
            if (target != null) {
                target.closedCallBack(e);
            }
        }
    }

    @Override
    public void openUrl(String url) { log("url: " + url); }

    @Override
    public void download(String url) { log("download: " + url); }

    /** Declared pages of a tab and the pages opened into it. */
    public List<Control> tabItems(String tabKey) {
        List<Control> items = new ArrayList<>();
        for (Map.Entry<String, String[]> s : controlSpecs.entrySet()) {
            if (tabKey.equals(s.getValue()[1]) || s.getValue()[1] == null && "tabpage".equals(s.getValue()[0])) {
                items.add(controls.get(s.getKey()));
            }
        }
        for (FormView v : openViews()) {
            String target = v.param.getOpenStyle().getTargetKey();
            if (v.parent == this && (target == null || target.equals(tabKey))) {
                Control c = new Control();
                c.setKey(v.getPageId());
                c.setView(this);
                items.add(c);
            }
        }
        return items;
    }

    // ---- runner support

    /** Prints the model values and recorded control states. */
    public void show() {
        DynamicObject d = model.getDataEntity();
        if (!(this instanceof kd.bos.list.IListView)) {
            log("status " + param.getStatus() + (param.getCaption() == null ? "" : ", caption " + param.getCaption()));
            log(d == null ? "no data" : rowText(d, model, ""));
        }
        for (Map.Entry<String, String> s : states.entrySet()) {
            log(s.getKey() + " = " + s.getValue());
        }
    }

    /** One row as "key=value, ..." in metadata order; entries of the given level as lists of rows. */
    public static String rowText(DynamicObject row, AbstractFormDataModel m, String level) {
        StringBuilder sb = new StringBuilder("id=" + fmt(row.getPkValue()));
        for (String k : m.getFieldSpecs().keySet()) {
            if (level.equals(m.entryOf(k))) {
                sb.append(", ").append(k).append('=').append(fmt(row.get(k)));
            }
        }
        for (String e : entries(m, level)) {
            List<String> rows = new ArrayList<>();
            for (DynamicObject r : row.getDynamicObjectCollection(e)) {
                rows.add("{" + rowText(r, m, e) + "}");
            }
            sb.append(", ").append(e).append("=").append(rows);
        }
        return sb.toString();
    }

    private static List<String> entries(AbstractFormDataModel m, String level) {
        List<String> l = new ArrayList<>();
        JSONObject meta = Meta.get(m.getEntity());
        collect(meta == null ? null : meta.getJSONObject("entries"), "", level, l);
        return l;
    }

    private static void collect(JSONObject entries, String at, String level, List<String> out) {
        for (String k : entries == null ? new ArrayList<String>() : entries.keySet()) {
            if (at.equals(level)) {
                out.add(k);
            }
            collect(entries.getJSONObject(k).getJSONObject("entries"), k, level, out);
        }
    }

    /** A value as the client would show it. */
    public static String fmt(Object v) {
        if (v == null) {
            return "";
        }
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            boolean mulRow = d.getDataEntityType() != null && d.getDataEntityType().getProperty("fbasedataid") != null;
            return mulRow ? fmt(d.get("fbasedataid")) : fmt(d.getPkValue());
        }
        if (v instanceof Collection) {
            List<String> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) {
                l.add(fmt(o));
            }
            return l.toString();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v).replace(" 00:00:00", "");
        }
        if (v instanceof ILocaleString) {
            return fmt(((ILocaleString) v).getLocaleValue());
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).toPlainString() : v instanceof Object[] ? fmt(Arrays.asList((Object[]) v)) : v.toString();
    }

    /** Answers the runner's `return`: hands data (or the default) back and closes. */
    public void returnAndClose(Object data) {
        returnDataToParent(data == null ? defaultReturn() : data);
        close();
    }
}
