/*
 * Shows a selection dialog whose tree has a root node "0", one child per query entity and field
 * nodes under each, built from the "queryentitylist" and "queryfieldlist" custom params after data
 * binding. The chosen node ids are kept as one comma-joined string under the page-cache key
 * "nodeids". The tree handlers overwrite that key: clicks do so in single-select mode and checks
 * in multi-select mode. The OK button or a double-click returns the string to the parent view and
 * closes the dialog. The "ismulti" custom param picks the mode and is read again on every call.
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hdtc.hrdbs.formplugin.web.HDTCDataBaseEdit;
import kd.hdtc.hrdm.common.bean.bo.QueryEntityBo;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 *
 * <p>
 *  查询字段数据分类多序列Tree
 * </p>
 *
 */
public final class QueryFieldF7EditPlugin extends HDTCDataBaseEdit implements TreeNodeClickListener, TreeNodeCheckListener {
    /**字段常量*/
    public static final String KEY_BTN_OK = "btnok";
    public static final String KEY_TREEVIEW = "treeview";
    /**
     * Page-cache key that treeNodeCheck, and treeNodeClick in single-select mode, set to "true";
     * the OK handler returns nothing unless it holds that value.
     */
    public static final String IS_NODE_CHECK = "isNodeCheck";

    @Override
    public void initialize() {
        super.initialize();

        this.addClickListeners(KEY_BTN_OK);
        TreeView tv = this.getControl(KEY_TREEVIEW);
        tv.addTreeNodeClickListener(this);
        tv.addTreeNodeCheckListener(this);
        // Multi mode is fixed here from the "ismulti" custom param, so click and check handlers
        // must agree with it by reading the same param.
        tv.setMulti(isMultiSelected());
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);

        // The root is built and added before the default selection runs, because that step
        // searches and checks or focuses nodes that must already be in the tree.
        TreeNode rootNode = initTreeAndGetRootTreeNode();
        TreeView tree = this.getControl(KEY_TREEVIEW);
        tree.addNode(rootNode);
        this.handleDefaultSelectNode(rootNode, tree);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control ctlSource = (Control) evt.getSource();
        if (HRStringUtils.equals(ctlSource.getKey(), KEY_BTN_OK)) {
            String isNodeCheck = this.getPageCache().get(IS_NODE_CHECK);
            // Until a node is checked, or clicked in single-select mode, OK only closes the dialog
            // and returns no data.
            if (!HRStringUtils.equals(isNodeCheck,"true")){
                this.getView().close();
                return;
            }
            String currNodeId = this.getPageCache().get("nodeids");
            // Empty happens when only the root, entity or entry nodes were checked, since
            // treeNodeCheck strips those ids.
            if (!HRStringUtils.isNotEmpty(currNodeId)) {
                this.getView().showTipNotification("请至少选择一个字段。");
                return;
            }
            this.getView().returnDataToParent(currNodeId);
            this.getView().close();
        }
    }

    @Override
    public void treeNodeClick(TreeNodeEvent e) {
        // In multi-select mode clicks are ignored and the selection comes only from treeNodeCheck.
        if (this.isMultiSelected()) {
            return;
        }
        this.getPageCache().put(IS_NODE_CHECK, "true");
        // Stores the field id, or "" for the root or an entity node, replacing any earlier value.
        this.getPageCache().put("nodeids", this.getCurrNodeId(e));
    }

    @Override
    public void treeNodeDoubleClick(TreeNodeEvent e) {
        if (this.isMultiSelected()) {
            return;
        }
        // Returns at once without the OK checks, so a double-click on a non-field node returns an
        // empty string.
        this.getView().returnDataToParent(this.getCurrNodeId(e));
        this.getView().close();
    }

    @Override
    public void treeNodeCheck(TreeNodeCheckEvent e) {
        this.getView().getPageCache().put(IS_NODE_CHECK, "true");
        TreeView treeView = (TreeView) e.getSource();
        // The tree state lists every checked id, including the root and container nodes, so those
        // are removed below to keep only field ids.
        List<String> checkedNodeIds = treeView.getTreeState().getCheckedNodeIds();
        String entityId = (String) this.getView().getFormShowParameter().getCustomParam("entityid");
        //去除根节点和实体字段节点
        checkedNodeIds.remove("0");
        // Removes the node whose id equals the "entityid" custom param.
        checkedNodeIds.remove(entityId);
        // 获取所有的分录、子分录实体
        Map<String, EntityType> allEntities = MetadataUtils.getMainEntityType(entityId).getAllEntities();
        allEntities.forEach((entryKey, entityType) -> {
            if (entityType instanceof SubEntryType) {
                return;
            }

            if (entityType instanceof EntryType) {
                // 去除分录节点
                checkedNodeIds.remove(entityId + "." + entryKey);
            }
        });

        // The remaining ids are joined with commas, e.g. ["a.x", "a.b.y"] becomes "a.x,a.b.y".
        String cacheNodeIds = StringUtils.join(checkedNodeIds.toArray(), ",");
        this.getPageCache().put("nodeids", cacheNodeIds);
    }

    /**
     * Builds the whole tree in memory: root, then one opened node per query entity, each holding
     * the field nodes listed for its entity number.
     */
    private TreeNode initTreeAndGetRootTreeNode() {
        // 创建根节点
        TreeNode treeNode = new TreeNode("", "0", ResManager.loadKDString("实体字段列表", "QueryFieldF7EditPlugin_0", "hdtc-hrdm-business", new Object[0]));
        treeNode.setIsOpened(true);
        treeNode.setChildren(new ArrayList<>());

        String entityNodeListStr = (String)this.getView().getFormShowParameter().getCustomParam("queryentitylist");
        String fieldNodeListStr = (String)this.getView().getFormShowParameter().getCustomParam("queryfieldlist");
        // With no entity list the root is returned with an empty children list.
        if (StringUtils.isNotEmpty(entityNodeListStr)) {
            List<QueryEntityBo> queryEntityModelList = JSONObject.parseArray(entityNodeListStr, QueryEntityBo.class);
            Map<String, List<JSONObject>> entityNumberAndQueryFieldListMap = JSONObject.parseObject(fieldNodeListStr, Map.class);
            queryEntityModelList.forEach(
                    queryEntityBo -> {
                        // An entity node's id is the entity number, with the root as its parent.
                        TreeNode entryNode = new TreeNode(treeNode.getId(), queryEntityBo.getEntityNumber(),
                                queryEntityBo.getEntityName());
                        entryNode.setIsOpened(true);
                        List<JSONObject> fieldTreeNodes = entityNumberAndQueryFieldListMap.get(queryEntityBo.getEntityNumber());
                        entryNode.addChildren(JSONObject.parseArray(JSONObject.toJSONString(fieldTreeNodes), TreeNode.class));
                        treeNode.getChildren().add(entryNode);
                    });

        }

        return treeNode;
    }

    /**
     * Restores a preset selection from the "nodeids" custom param. It also puts the same string
     * into the page cache, which click and check handlers overwrite later.
     */
    private void handleDefaultSelectNode(TreeNode rootNode, TreeView tree) {
        String cacheNodeIds = (String)this.getView().getFormShowParameter().getCustomParam("nodeids");
        if (HRStringUtils.isNotEmpty(cacheNodeIds)) {
            this.getPageCache().put("nodeids", cacheNodeIds);
            String[] arr = StringUtils.split(cacheNodeIds, ",");
            List<TreeNode> selectedNodes = new ArrayList<>();
            for (String nodeId : arr) {
                // Searches up to depth 5 below the root; ids with no matching node are skipped.
                TreeNode node = rootNode.getTreeNode(nodeId, 5);
                if (node != null) {
                    selectedNodes.add(node);
                }
            }

            // Multi mode checks every found node; single mode only focuses the first one.
            if (this.isMultiSelected()) {
                if (selectedNodes.size() > 0) {
                    tree.checkNodes(selectedNodes);
                }
            } else if (!selectedNodes.isEmpty()) {
                tree.focusNode(selectedNodes.get(0));
            }
        }
    }

    /**
     * Keeps only ids containing a dot, i.e. field or entry-level nodes. E.g. "a.name" is returned
     * as is, while "0", "" or entity number "a" become "".
     */
    private String getCurrNodeId(TreeNodeEvent e) {
        String currNodeId = (String)e.getNodeId();
        if (HRStringUtils.isEmpty(currNodeId) || HRStringUtils.equals((String)e.getNodeId(), "0") || !currNodeId.contains(".")) {
            currNodeId = "";
        }

        return currNodeId;
    }

    private boolean isMultiSelected() {
        String isMulti = (String)this.getView().getFormShowParameter().getCustomParam("ismulti");
        // Comparison ignores case, so "TRUE" counts; a missing param gives false.
        return HRStringUtils.equalsIgnoreCase(isMulti, "true");
    }

}
