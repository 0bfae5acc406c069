/*
 * Jobs QF7-1..2 of the field picker (hrdm_queryfieldf7), opened from the import template.
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.TreeView;
import standin.Host;

class QueryFieldF7EditPluginTest extends ImportTempTestBase {

    @Test
    void qf71BuildsFieldTreeWithChecks() {
        String out = run("open hrdm_importtemp 100", "op adjustmidtblfield");
        TreeNode root = ((TreeView) Host.top().getControl("treeview")).getNodes().get(0);
        assertEquals("实体字段列表", root.getText());
        TreeNode entity = root.getChildren().get(0);
        assertEquals("hrpi_person/人员", entity.getId() + "/" + entity.getText());
        TreeNode entry = entity.getTreeNode("hrpi_person.workexp", 1);
        assertEquals("hrpi_person.workexp.company", entry.getChildren().get(0).getId());
        assertTrue(out.contains("checked [hrpi_person.number, hrpi_person.name,"), out);
    }

    @Test
    void qf72ReturnsTickedFields() {
        run("open hrdm_importtemp", "set entityobjscope hrpi_person", "click btnok");
        assertEquals("hrdm_importtemp", Host.top().getFormShowParameter().getFormId());
        assertEquals(0, Host.top().getModel().getEntryRowCount("treeentryentity"));
        String out = run("op adjustmidtblfield", "check treeview hrpi_person", "check treeview hrpi_person.workexp", "click btnok");
        assertTrue(out.contains("tip: 请至少选择一个字段。"), out);
        run("check treeview hrpi_person.workexp.company", "click btnok");
        assertEquals("hrdm_importtemp", Host.top().getFormShowParameter().getFormId());
        assertEquals(4, Host.top().getModel().getEntryRowCount("treeentryentity"));
    }
}
