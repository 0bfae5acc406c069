/*
 * Left tree for the business sub-area list. The domain service builds the whole tree in one call,
 * and the tree model keeps it as root. Expanding the root reloads the tree from the service, while
 * other nodes take their children from the kept tree. Selecting a node turns its id into a list
 * filter. The last #-separated segment of the id starts with a one-character type sign, 1 for a
 * group and 2 for a business sub-area, followed by the numeric id.
 */
package kd.hdtc.hrdm.formplugin.web.commmodule;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.StandardTreeListPlugin;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.bizsubarea.ICommLeftTreeDomainService;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * description: 业务子域树插件类
 *
 */
public final class CommLeftTreeListPlugin extends StandardTreeListPlugin {

    private ICommLeftTreeDomainService commLeftTreeDomainService = ServiceFactory.getService(ICommLeftTreeDomainService.class);

    public void initializeTree(EventObject e) {
        TreeNode root = this.loadRootNode();
        TreeView treeView = (TreeView) this.getView().getControl("treeview");
        treeView.addNode(root);
        treeView.focusNode(root);
        // Keeping the loaded root in the model lets refreshNode find non-root nodes without
        // calling the service again.
        this.getTreeModel().setRoot(root);
        this.getTreeModel().setCurrentNodeId(root.getId());
    }

    public void refreshNode(RefreshNodeEvent e) {
        String nodeId = e.getNodeId().toString();
        if (HRStringUtils.equals(this.getRootNodeId(), nodeId)) {
            e.setChildNodes(loadRootNode().getChildren());
        } else {
            // 非根节点：在已加载的树中查找子节点
            TreeNode evtTreeNode = this.getTreeModel().getRoot().getTreeNode(nodeId, 20);
            if (!Objects.isNull(evtTreeNode))
                e.setChildNodes(evtTreeNode.getChildren());
        }
    }

    public void buildTreeListFilter(BuildTreeListFilterEvent e) {
        QFilter filter = null;
        String nodeId = (String) e.getNodeId();
        // An empty node id adds no filter at all.
        if (HRStringUtils.isEmpty(nodeId)) {
            return;
        }
        filter = buildLeftTreeFilter(nodeId);
        if (filter != null) {
            e.addQFilter(filter);
        }
    }

    private TreeNode loadRootNode() {
        return commLeftTreeDomainService.loadAllTreeNodes();
    }

    /**
     * description:组装左侧树筛选条件
     *
     * @param nodeId 树节点id
     * @return kd.bos.orm.query.QFilter
     */
    private QFilter buildLeftTreeFilter(String nodeId) {
        // The split handles ids with or without #. For "01010#1123", the last segment "1123" gives
        // sign "1" and id "123", which filters group.id = 123.
        String[] splitArr = nodeId.split("#");
        // 取最后一段：首位为节点类型标识，其余为实际id
        String id = splitArr[splitArr.length - 1];
        // The root id "01010" gives sign "0", which getQFilter maps to no filter.
        String sign = id.substring(0, 1);
        id = id.substring(1);
        return getQFilter(sign, id);
    }

    private String getRootNodeId() {
        // Fixed id that refreshNode compares with the expanded node's id to decide whether to
        // reload the whole tree.
        return "01010";
    }

    private QFilter getQFilter(String sign, String realId) {
        QFilter filter = null;
        // Any sign other than 1 or 2 returns null, and buildTreeListFilter then adds nothing.
        switch (sign) {
            case "1":
                // Long.parseLong throws NumberFormatException if the rest of the segment is not a
                // number.
                filter = new QFilter("group.id", "=", Long.parseLong(realId));
                break;
            case "2":
                filter = new QFilter("bizsubarea.id", "=", Long.parseLong(realId));
                break;
            default:
                break;
        }
        return filter;
    }

}
