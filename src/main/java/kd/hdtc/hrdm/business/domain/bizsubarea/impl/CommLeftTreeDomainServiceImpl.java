/*
 * Left tree of the migration-object and import-template lists: under the root, every business
 * area owning sub-areas, and its sub-areas below it, ordered by sub-area number. The node ids
 * carry the path, so the lists can filter by the last segment and new records can preset both
 * levels from the id.
 */
package kd.hdtc.hrdm.business.domain.bizsubarea.impl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdm.business.domain.bizsubarea.ICommLeftTreeDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class CommLeftTreeDomainServiceImpl implements ICommLeftTreeDomainService {

    /** Id of the root; expanding it makes the list reload the tree. */
    private static final String ROOT_ID = "01010";

    @Override
    public TreeNode loadAllTreeNodes() {
        TreeNode root = new TreeNode("", ROOT_ID, ResManager.loadKDString("全部", "CommLeftTreeDomainServiceImpl_0",
            "hdtc-hrdm-business"));
        Map<Object, TreeNode> areaNodes = new HashMap<>();
        Arrays.stream(new HRBaseServiceHelper("hrdm_bizsubarea").query(new QFilter[0]))
            .filter(subArea -> subArea.getDynamicObject("group") != null)
            .sorted(Comparator.comparing(subArea -> String.valueOf(subArea.getString("number"))))
            .forEach(subArea -> {
                DynamicObject area = subArea.getDynamicObject("group");
                TreeNode areaNode = areaNodes.computeIfAbsent(area.getPkValue(), id -> {
                    TreeNode node = new TreeNode(ROOT_ID, ROOT_ID + "#1" + id, area.getString("name"));
                    root.addChild(node);
                    return node;
                });
                areaNode.addChild(new TreeNode(areaNode.getId(), areaNode.getId() + "#2" + subArea.getPkValue(),
                    subArea.getString("name")));
            });
        return root;
    }
}
