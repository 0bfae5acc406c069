/*
 * Jobs QF7-1..2 of the field picker (hrdm_queryfieldf7), opened from the import template.
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import standin.Host;

class QueryFieldF7EditPluginTest extends ImportTempTestBase {

    @Test
    void qf71BuildsFieldTreeWithChecks() {
        // The output must end with these two lines, so nothing is logged after the tree is filled
        // and its fields checked.
        String out = run("open hrdm_importtemp 100", "op adjustmidtblfield");
        // the pre-checked ids are found in the tree: fields below the entity node and below its entry node
        assertTrue(out.endsWith("[hrdm_queryfieldf7] treeview: node 0 added\n[hrdm_queryfieldf7] treeview: checked [hrpi_person.number, "
            + "hrpi_person.name, hrpi_person.gender, hrpi_person.area, hrpi_person.manager, hrpi_person.remark, "
            + "hrpi_person.workexp.company]\n"), out);
    }

    @Test
    void qf72ReturnsTickedFields() {
        run("open hrdm_importtemp", "set entityobjscope hrpi_person", "click btnok");
        // With an entity chosen but no field picked, the template form is back on top with an
        // empty field tree.
        assertEquals("hrdm_importtemp", Host.top().getFormShowParameter().getFormId());
        assertEquals(0, Host.top().getModel().getEntryRowCount("treeentryentity"));
        String out = run("op adjustmidtblfield", "check treeview hrpi_person", "check treeview hrpi_person.workexp", "click btnok");
        // Ticking only the entity node and the entry node counts as picking no field, so the
        // picker stays open with a tip.
        assertTrue(out.contains("tip: 请至少选择一个字段。"), out);
        run("check treeview hrpi_person.workexp.company", "click btnok");
        assertEquals("hrdm_importtemp", Host.top().getFormShowParameter().getFormId());
        // Picking one field inside the entry returns to the template, which then holds 4 tree
        // rows.
        assertEquals(4, Host.top().getModel().getEntryRowCount("treeentryentity"));
    }

    @Test
    void qf73SingleSelectReturnsTheClickedField() {
        run("open hrdm_importtemp", "set entityobjscope hrpi_person", "click btnok", "op adjustmidtblfield");
        // Setting ismulti to false after the picker opened makes it single-select, where the
        // clicked node rather than the ticks is returned.
        Host.top().getFormShowParameter().setCustomParam("ismulti", "false");
        run("node treeview hrpi_person.name", "click btnok");
        assertEquals("hrdm_importtemp", Host.top().getFormShowParameter().getFormId());
        assertEquals(3, Host.top().getModel().getEntryRowCount("treeentryentity"));
    }
}
