/*
 * Builds the business area / sub-area tree shown left of the migration-object and template lists.
 */
package kd.hdtc.hrdm.business.domain.bizsubarea;

import kd.bos.entity.tree.TreeNode;

public interface ICommLeftTreeDomainService {

    /** The whole tree in one call: root "01010", areas "01010#1" + id, sub-areas "01010#1" + areaId + "#2" + id. */
    TreeNode loadAllTreeNodes();
}
