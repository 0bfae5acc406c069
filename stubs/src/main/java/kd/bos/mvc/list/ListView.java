// Stand-in for the list view (host platform API): rows of an entity from the store, filters, selection, left tree.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ITreeModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import standin.FormView;
import standin.ImportExport;
import standin.Meta;
import standin.Ops;
import standin.Store;

public class ListView extends FormView implements IListView, ITreeListView, ITreeModel {
    /** The platform's message for an operation on selected rows with none selected. */
    private static final String NO_SELECTION = "请选择要执行操作的数据。";
    private List<DynamicObject> rows = new ArrayList<>();
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private final List<ListColumn> columns = new ArrayList<>();
    private Object focus;
    private TreeNode root;
    private Object currentNodeId;

    public ListView(ListShowParameter param) {
        super(param);
        addControl("billlistap", new BillList());
        if (!controls.containsKey("treeview")) {
            addControl("treeview", new TreeView());
        }
    }

    private ListShowParameter lsp() { return (ListShowParameter) param; }

    @Override
    protected String entity() {
        String b = ((ListShowParameter) param).getBillFormId();
        return b == null ? param.getFormId() : b;
    }

    @Override
    protected List<String> pluginNames() {
        JSONObject meta = Meta.get(entity());
        // a layout (a field-less form over an entity) takes the list plugins of the entity it extends, then adds its own
        List<String> l = meta != null && !Meta.ownsRows(meta) && !"query".equals(meta.getString("kind"))
            ? names(Meta.get(Meta.entityOf(entity())), "listPlugins") : new ArrayList<>();
        l.addAll(names(meta, "listPlugins"));
        if (!entity().equals(param.getFormId())) {
            l.addAll(names(Meta.get(param.getFormId()), "plugins"));
            l.addAll(names(Meta.get(param.getFormId()), "listPlugins"));
        }
        return l;
    }

    @Override
    protected String label() { return entity() + " list"; }

    private void list(Consumer<AbstractListPlugin> call) {
        fire(p -> {
            if (p instanceof AbstractListPlugin) {
                call.accept((AbstractListPlugin) p);
            }
        });
    }

    private void tree(Consumer<StandardTreeListPlugin> call) {
        fire(p -> {
            if (p instanceof StandardTreeListPlugin) {
                call.accept((StandardTreeListPlugin) p);
            }
        });
    }

    private boolean hasTree() {
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof StandardTreeListPlugin) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void load() {
        model.setDataEntity(model.newDataEntity());
        for (Object pk : lsp().getSelectedRows() == null ? new Object[0] : lsp().getSelectedRows()) {
            selected.add(new ListSelectedRow(pk));
        }
        EventObject e = new EventObject(this);
        tree(p -> p.initializeTree(e));
        FilterContainerInitArgs f = new FilterContainerInitArgs(this);
        list(p -> p.filterContainerInit(f));
        // Every header field of the model becomes a column, unlike the platform, whose list
        // columns come from the list's designed layout.
        for (Map.Entry<String, JSONObject> s : model.getFieldSpecs().entrySet()) {
            if ("".equals(model.entryOf(s.getKey()))) {
                columns.add(new ListColumn(s.getKey()));
            }
        }
        query(true);
    }

    /** Computes the rows: filters (open filter, tree node, setFilter) against the store, order, packageData. */
    private void query(boolean first) {
        List<QFilter> fs = new ArrayList<>();
        if (lsp().getListFilterParameter().getFilter() != null) {
            fs.add(lsp().getListFilterParameter().getFilter());
        }
        fs.addAll(lsp().getListFilterParameter().getQFilters());
        if (hasTree()) {
            BuildTreeListFilterEvent b = new BuildTreeListFilterEvent(this, currentNodeId);
            tree(p -> p.buildTreeListFilter(b));
            fs.addAll(b.getQFilters());
        }
        SetFilterEvent se = new SetFilterEvent(this, fs);
        list(p -> p.setFilter(se));
        if (first) {
            BeforeCreateListColumnsArgs ca = new BeforeCreateListColumnsArgs(this, columns);
            list(p -> p.beforeCreateListColumns(ca));
        }
        List<QFilter> all = new ArrayList<>();
        for (QFilter q : se.getQFilters()) {
            if (q != null) {
                all.add(q);
            }
        }
        for (QFilter q : se.getCustomQFilters()) {
            if (q != null) {
                all.add(q);
            }
        }
        // All matching rows are read and packaged at once, with no paging, unlike the platform
        // list, which loads one page at a time.
        rows = Meta.exists(entity()) ? Store.find(entity(), all.toArray(new QFilter[0]), se.getOrderBy()) : new ArrayList<>();
        BillList grid = (BillList) controls.get("billlistap");
        for (int i = 0; i < rows.size(); i++) {
            for (ListColumn c : new ArrayList<>(columns)) {
                Control source = controls.get(c.getListFieldKey());
                PackageDataEvent pe = new PackageDataEvent(source == null ? grid : source, rows.get(i), i);
                list(p -> p.packageData(pe));
            }
        }
        log(rows.size() + " rows");
    }

    /** The rows as shown (after packageData). */
    public List<DynamicObject> getRows() { return rows; }

    /** User selection of rows by pk; the last becomes the focus row. */
    public void select(Object... pks) {
        selected.clear();
        for (Object pk : pks) {
            selected.add(new ListSelectedRow(pk));
            focus = pk;
        }
    }

    public ListSelectedRowCollection getSelectedRows() { return selected; }

    @Override
    public Object getFocusRowPkId() { return focus; }

    @Override
    public ITreeListView getTreeListView() { return this; }

    @Override
    public ITreeModel getTreeModel() { return this; }

    @Override
    public TreeNode getRoot() { return root; }

    @Override
    public void setRoot(TreeNode root) { this.root = root; }

    @Override
    public Object getCurrentNodeId() { return currentNodeId; }

    @Override
    public void setCurrentNodeId(Object id) { currentNodeId = id; }

    @Override
    public void refresh() { query(false); }

    @Override
    public void clearSelection() {
        selected.clear();
        focus = null;
        log("selection cleared");
    }

    @Override
    public Object defaultReturn() { return selected; }

    /** A click on a tree node: the left tree of a tree list reloads its children and filters the rows. */
    public void nodeClick(String treeKey, String nodeId) {
        if (hasTree() && "treeview".equals(treeKey)) {
            RefreshNodeEvent r = new RefreshNodeEvent(this, nodeId);
            tree(p -> p.refreshNode(r));
            if (r.getChildNodes() != null) {
                log("node " + nodeId + " children " + r.getChildNodes().size());
            }
            currentNodeId = nodeId;
            refresh();
        }
    }

    /** A click on a hyperlink cell; unless cancelled the record's form opens. */
    public void hyperlink(String field, int row) {
        focus = rows.get(row).getPkValue();
        BillListHyperLinkClickEvent e = new BillListHyperLinkClickEvent(controls.get("billlistap"), field, row, new ListSelectedRow(focus));
        HyperLinkClickArgs a = new HyperLinkClickArgs(e);
        list(p -> p.billListHyperLinkClick(a));
        if (!a.isCancel()) {
            openBill(focus, OperationStatus.EDIT);
        }
    }

    private void openBill(Object pk, OperationStatus status) {
        if (!Meta.exists(entity())) {
            return;
        }
        // a form named as the entity's "rowForm" shows a row itself: it reads the list's focused row
        String rowForm = Meta.get(entity()).getString("rowForm");
        BillShowParameter p = new BillShowParameter();
        p.setFormId(rowForm == null ? entity() : rowForm);
        p.setPkId(rowForm == null ? pk : null);
        p.setStatus(status);
        p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showForm(p);
    }

    /** An operation declared "needSelect" (entity or list form) is refused, before any plugin runs, while no row is selected. */
    @Override
    public OperationResult invokeOperation(String key, OperateOption option) {
        for (JSONObject meta : metas()) {
            JSONObject op = meta.getJSONObject("operations") == null ? null : meta.getJSONObject("operations").getJSONObject(key);
            if (selected.isEmpty() && op != null && op.getBooleanValue("needSelect")) {
                showTipNotification(NO_SELECTION);
                return Ops.fail(NO_SELECTION);
            }
        }
        return super.invokeOperation(key, option);
    }

    @Override
    protected OperationResult execute(String key, OperateOption opt) {
        switch (key) {
            case "refresh":
                refresh();
                return Ops.ok();
            case "close":
                close();
                return Ops.ok();
            case "new":
                openBill(null, OperationStatus.ADDNEW);
                return Ops.ok();
            case "export_from_impttpl_hr":
                log(ImportExport.export(this));
                return Ops.ok();
            case "modify":
            case "view":
                openBill(focus, "view".equals(key) ? OperationStatus.VIEW : OperationStatus.EDIT);
                return Ops.ok();
            default:
                List<DynamicObject> data = new ArrayList<>();
                for (ListSelectedRow r : selected) {
                    DynamicObject d = Store.load(entity(), r.getPrimaryKeyValue());
                    if (d != null) {
                        data.add(d);
                    }
                }
                if (data.isEmpty() && "delete".equals(key)) {
                    showTipNotification(NO_SELECTION);
                    return Ops.fail(NO_SELECTION);
                }
                OperationResult r = Ops.run(entity(), key, data.toArray(new DynamicObject[0]), opt);
                if (r.isSuccess() && "delete".equals(key)) {
                    selected.clear();
                    focus = null;
                    refresh();
                }
                if (!r.isSuccess() || "delete".equals(key)) {
                    showOperationResult(r);
                }
                return r;
        }
    }

    @Override
    public void show() {
        log("rows: " + rows.size() + (selected.isEmpty() ? "" : ", selected " + selected));
        for (int i = 0; i < rows.size(); i++) {
            StringBuilder sb = new StringBuilder("row " + i + ": id=" + fmt(rows.get(i).getPkValue()));
            for (ListColumn c : columns) {
                sb.append(", ").append(c.getListFieldKey()).append('=').append(fmt(rows.get(i).get(c.getListFieldKey())));
            }
            log(sb.toString());
        }
        super.show();
    }
}
