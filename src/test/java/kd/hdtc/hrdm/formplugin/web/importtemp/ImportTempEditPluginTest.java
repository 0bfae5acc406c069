/*
 * Jobs TMP-1..14 of the import-template edit form (hrdm_importtemp).
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.dao.MetadataDao;
import standin.Host;
import standin.Store;

/**
 * Exercises the hrdm_importtemp edit form through script lines and then reads the open form's
 * model and show parameters through Host. row finds a tree row by its entitynumber, so checks hold
 * even after the tree is rebuilt and rows move. Template 100 is the seeded record that most tests
 * open. A test first shapes the template, and later steps depend on the values it leaves behind.
 */
class ImportTempEditPluginTest extends ImportTempTestBase {

    private static IDataModel model() {
        return Host.top().getModel();
    }

    private static FormShowParameter shown() {
        return Host.top().getFormShowParameter();
    }

    /** The tree row of that field key. */
    private static DynamicObject row(String entityNumber) {
        // Returns null when no row has that key; tests use this to show that a field was removed.
        return model().getEntryEntity("treeentryentity").stream().filter(r -> entityNumber.equals(r.getString("entitynumber")))
                .findFirst().orElse(null);
    }

    @Test
    void tmp1NewFromTreeNode() {
        run("list hrdm_importtemp", "node treeview 01010#11", "op new");
        // The node 01010#11 fills only group 1; the deeper node below it also fills subarea 11.
        assertEquals("1 null", model().getDataEntity().getString("group_id") + " " + model().getValue("bizsubarea"));
        run("close", "node treeview 01010#11#211", "op new");
        assertEquals("1 11", model().getDataEntity().getString("group_id") + " " + model().getDataEntity().getString("bizsubarea_id"));
        // A new template starts with an empty field tree.
        assertEquals(0, model().getEntryRowCount("treeentryentity"));
    }

    @Test
    void tmp2ScopeCascade() {
        // Group 2 lists no subareas and group 1 lists one. Returning subarea 11 then passes that
        // subarea's app as bizappids to the entity F7.
        String out = run("open hrdm_importtemp", "set group 2", "f7 bizsubarea", "close", "set group 1", "f7 bizsubarea", "return 11",
                "f7 entityobjscope");
        assertTrue(out.contains("[hrdm_bizsubarea list] 0 rows") && out.contains("[hrdm_bizsubarea list] 1 rows"), out);
        assertEquals("[\"app1\"]", shown().getCustomParam("bizappids"));
        run("return \"hrpi_person\"", "close", "set bizsubarea null");
        // Clearing the subarea clears the entity chosen under it.
        assertNull(model().getValue("entityobjscope"));
        run("set bizsubarea 11", "set group 2");
        // Changing the group clears the subarea.
        assertNull(model().getValue("bizsubarea"));
    }

    @Test
    void tmp3EntityOpensPickerAndNamesTable() {
        run("open hrdm_importtemp", "set entityobjscope hrpi_person");
        // Setting the entity opens the multi-select field picker for it, with no nodes preset.
        assertEquals("hrdm_queryfieldf7", shown().getFormId());
        assertEquals("hrpi_person", shown().getCustomParam("entityid"));
        assertEquals("true", shown().getCustomParam("ismulti"));
        assertEquals("", shown().getCustomParam("nodeids"));
        run("close");
        // Closing the picker names the middle table after the entity.
        assertEquals("hrdm_0personext", model().getValue("intermediatetable"));
    }

    @Test
    void tmp4PickerRebuildsTree() {
        // The description typed on row 2 must survive the rebuild, while the gender and birthday
        // check marks are toggled.
        run("open hrdm_importtemp 100", "set entitydescription 说明 2", "op adjustmidtblfield", "check treeview hrpi_person.gender",
                "check treeview hrpi_person.birthday", "click btnok");
        // The rebuilt tree has 10 rows. gender is gone; birthday is added as an import row that is
        // neither base data nor a table head.
        assertEquals(10, model().getEntryRowCount("treeentryentity"));
        assertNull(row("gender"));
        assertEquals("说明", row("number").getString("entitydescription"));
        assertTrue(row("area").getBoolean("isbasedata") && row("birthday").getBoolean("isimport"));
        assertFalse(row("birthday").getBoolean("isbasedata") || row("birthday").getBoolean("istablehead"));
        // The company field under workexp gets an alias that starts with its parent's key.
        assertEquals("workexp", row("company").getString("numberalias").split("_")[0]);
    }

    @Test
    void tmp5AdjustReopensPicker() {
        // With no entity chosen, a tip comes back; on template 100, the picker reopens with its
        // fields checked.
        assertTrue(run("open hrdm_importtemp", "op adjustmidtblfield").contains("tip: 请先选择关联实体对象。"));
        String out = run("open hrdm_importtemp 100", "op adjustmidtblfield");
        assertTrue(out.contains("treeview: checked [hrpi_person.number, hrpi_person.name, hrpi_person.gender, hrpi_person.area, "
                + "hrpi_person.manager, hrpi_person.remark, hrpi_person.workexp.company]"), out);
    }

    @Test
    void tmp6TableCodeClearsTemplateAndLowerCases() {
        run(GENERATE);
        run("close", "open hrdm_importtemp 100");
        // After generation, importtempnumber holds the middle table's code.
        assertEquals("hrdm_0personext", model().getValue("importtempnumber"));
        run("set intermediatetable HRDM_0X");
        // Changing the table code clears the template number; null and "" are both accepted as
        // cleared.
        assertEquals("", String.valueOf(model().getValue("importtempnumber")).replace("null", ""));
        run("op save");
        // The code typed in upper case is saved in lower case.
        assertEquals("hrdm_0x", Store.load("hrdm_importtemp", 100L).getString("intermediatetable"));
    }

    @Test
    void tmp7FlagsCascade() {
        run("open hrdm_importtemp 100", "set ismustinput true 8");
        // Ticking must-input at index 8 also sets it on the company row.
        assertTrue(row("company").getBoolean("ismustinput"));
        String out = run("set ismustinput true 3", "set ismustinput true 4", "set ismustinput true 5", "set ismustinput true 6",
                "set ismustinput true 7");
        // After rows 3 to 7 are ticked, row 0 is set through a client update, and the group-field
        // options list every one of those fields.
        assertTrue(out.contains("client u {\"fieldstates\":[{\"r\":0,\"v\":true,\"k\":\"ismustinput\"}]"), out);
        assertTrue(out.contains("groupfield: items [number=人员.工号, name=人员.姓名, gender=人员.性别, area=人员.业务领域, "
                + "manager=人员.上级, remark=人员.备注, workexp_company=工作经历.公司]"), out);
        run("set ismustinput false 9");
        // Unticking index 9 clears the hrpi_person and workexp rows but leaves billhead ticked.
        assertFalse(row("hrpi_person").getBoolean("ismustinput") || row("workexp").getBoolean("ismustinput"));
        assertTrue(row("billhead").getBoolean("ismustinput"));
    }

    @Test
    void tmp8ImportPropOptions() {
        String out = run("open hrdm_importtemp 100");
        assertTrue(out.contains("importprop: items [number=编码, name=名称, hrpi_managerquery=number]"), out);
        // The hrpi_managerquery option is disabled on row 5 but enabled on row 6.
        assertTrue(run("cell treeentryentity importprop 5").contains("hrpi_managerquery=number(disabled)]"));
        assertTrue(run("cell treeentryentity importprop 6").contains("hrpi_managerquery=number]"));
    }

    @Test
    void tmp9UniqueAndGroupOptions() {
        String out = run("open hrdm_importtemp 100");
        // The unique-field options leave remark out, and the group field offers only number; both
        // default to number.
        assertTrue(out.contains("uniquestring: items [number=人员.工号, name=人员.姓名, gender=人员.性别, area=人员.业务领域, "
                + "manager=人员.上级, workexp_company=工作经历.公司]"), out);
        assertTrue(out.contains("groupfield: items [number=人员.工号]"), out);
        assertEquals("number", model().getValue("uniquestring"));
        assertEquals("number", model().getValue("groupfield"));
    }

    @Test
    void tmp10LocksScopeOnEdit() {
        String out = run("open hrdm_importtemp 100");
        for (String key : new String[]{"group", "bizsubarea", "entityobjscope", "intermediatetable"}) {
            // Each of the four scope fields is locked on row 0 when an existing template is
            // opened; a new template leaves group enabled.
            assertTrue(out.contains(key + ": enable false rows [0]"), key);
        }
        assertTrue(out.contains("treeentryentity: expanded"));
        assertFalse(run("open hrdm_importtemp").contains("group: enable false"));
    }

    @Test
    void tmp11DefaultValues() {
        String out = run("open hrdm_importtemp 100");
        // Default values are disabled on row 0 and enabled on row 2.
        assertTrue(out.contains("defaultvalue: enable false rows [0]") && out.contains("defaultvalue: enable true rows [2]"), out);
        run("row treeentryentity 4", "click defaultvalue");
        // The dialog receives the row's field key as fieldNumber.
        assertEquals("gender", shown().getCustomParam("fieldNumber"));
        run("set comboprop 2", "op btnok", "set defaultvalue F01 5", "row treeentryentity 5", "click defaultvalue");
        ListShowParameter f7 = (ListShowParameter) shown();
        assertEquals("hbss_hrbusinessfield", f7.getBillFormId());
        // For the base-data field area, the F7 preselects id 1, which matches the current F01;
        // returning id 2 writes back its number F02.
        assertEquals(1L, f7.getSelectedRows()[0]);
        run("return 2");
        assertEquals("2", row("gender").getString("defaultvalue"));
        assertEquals("F02", row("area").getString("defaultvalue"));
        // a history-model base data offers its current versions only
        assertTrue(run("set entitynumber org 5", "click defaultvalue").contains("[haos_adminorg list] 1 rows"));
        run("close");
        run("set entitynumber birthday 3", "row treeentryentity 3", "click defaultvalue", "set dateprop 2024-03-04", "op btnok", "op save");
        // After the date default is saved, row 3 is enabled when the template is reopened.
        assertTrue(run("open hrdm_importtemp 100").contains("defaultvalue: enable true rows [3]"));
        assertEquals("2024-03-04", row("birthday").getString("defaultvalue"));
    }

    @Test
    void tmp12ShowLog() {
        // The log cannot be shown for an unsaved template.
        assertTrue(run("open hrdm_importtemp", "op showlog").contains("error: 请先保存模板"));
        run("open hrdm_importtemp 100", "op showlog");
        assertEquals("hrdm_middlegeneratelog", shown().getFormId());
        // The log form receives the template id and the middle-table code.
        assertEquals((Object) 100L, shown().getCustomParam("templateId"));
        assertEquals("hrdm_0personext", shown().getCustomParam("objnumber"));
    }

    @Test
    void tmp13DownloadTemplate() {
        // Download needs the middle-table entity, which save creates; an unknown template number
        // then gives an error.
        assertTrue(run("open hrdm_importtemp 100", "op downloadtpl").contains("tip: 中间表实体不存在"));
        String out = run("op save", "op downloadtpl");
        assertTrue(out.contains("download: ") && out.contains("success: 下载成功。"), out);
        set(Store.load("hrdm_importtemp", 100L), "importtempnumber", "none");
        assertTrue(run("op downloadtpl").contains("error: 未找到中间表对应的导入导出模板"));
    }

    @Test
    void tmp14SaveGeneratesMiddleTable() {
        run(GENERATE);
        DynamicObject task = Store.rows("hrdm_asynchtask").get(0);
        // The generation task ends in status C. Its params list the field keys in tree order,
        // joined by commas.
        assertEquals("C", task.getString("taskstatus"));
        assertTrue(task.getString("params").contains("\"generateKey\":\"number,name,gender,area,manager,remark,workexp_company\""));
        // Both the metadata and the physical table exist afterwards.
        assertTrue(MetadataDao.checkNumber("hrdm_0personext") && Store.table("T_HRDM_0PERSONEXT_L") != null);
        assertEquals("hrdm_0personext", Store.load("hrdm_importtemp", 100L).getString("importtempnumber"));
        DynamicObject conf = Store.rows("hies_diaetplconf").get(0);
        // An enabled import template config is created, with the custom import plugin attached.
        assertTrue(conf.getString("importplugins").endsWith("HrCustomImportPlugin") && "1".equals(conf.getString("enable")));
        assertTrue(run("list hrdm_0personext").contains("[hrdm_0personext list] 0 rows"));
        // two templates saved at once from the list: each generates its table
        DynamicObject other = Store.load("hrdm_importtemp", 100L);
        // A copy is made as id 101 with its own table code, so that saving both templates from the
        // list generates two tables.
        other.set("id", 101L);
        set(other, "intermediatetable", "hrdm_0personext2");
        run("list hrdm_importtemp", "select 100 101", "op save");
        // Every generation task, one per template, ends in C.
        assertTrue(Store.rows("hrdm_asynchtask").stream().allMatch(t -> "C".equals(t.getString("taskstatus"))));
        assertTrue(MetadataDao.checkNumber("hrdm_0personext2"));
    }
}
