/*
 * Jobs GLOG-1..4 of the middle-table generation log (hrdm_middlegeneratelog) of template 100.
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Host;
import standin.Store;

class MiddleTableGenerateLogEditPluginTest extends ImportTempTestBase {

    /**
     * Reads the declared length from the table schema in Store, so checks see what was applied to
     * the table rather than what the grid shows.
     */
    private static int length(String table, String column) {
        return Store.table(table).columns.get(column).length;
    }

    @Test
    void glog1EmbedsTheTaskList() {
        String out = run("load " + DATA + "asynctask.json", OPEN_LOG, "focus hrdm_asynchtask_midlayout");
        assertTrue(out.contains("[hrdm_asynchtask_midlayout list] 2 rows"), out);
        // Rows come newest id first, 501 before 500, showing the task name and the middle-table
        // number.
        assertInOrder(run("show"), "row 0: id=501, name=生成中间表, objnumber=hrdm_0personext", "row 1: id=500");
        ListShowParameter list = (ListShowParameter) Host.top().getFormShowParameter();
        // The embedded task list is placed in the log form's middle_table container.
        assertEquals("middle_table", list.getOpenStyle().getTargetKey());
        assertEquals("hrdm_0personext", list.getCustomParam("midTableNumber"));
    }

    @Test
    void glog2ListsTextColumnsWithLengths() {
        run(GENERATE);
        run(OPEN_LOG, "focus hrdm_middlegeneratelog");
        DynamicObjectCollection rows = Host.top().getModel().getEntryEntity("entryentity");
        assertEquals(6, rows.size()); // hrdmsourcesys is a reference, not a text column
        // Both lengths start at the current database length, 30 for the number column, so nothing
        // widens until a user raises the target.
        assertEquals("number TextField fnumber 30 30", rows.get(0).getString("fieldnumber") + " " + rows.get(0).getString("fieldtype")
                + " " + rows.get(0).getString("columnname") + " " + rows.get(0).getInt("dbfieldlength") + " " + rows.get(0).getInt("targetfieldlength"));
        assertEquals("MuliLangTextField 100", rows.get(1).getString("fieldtype") + " " + rows.get(1).getInt("dbfieldlength"));
        // Combo fields are listed among the columns beside the text and multi-language ones.
        assertEquals("ComboField", rows.get(2).getString("fieldtype"));
    }

    @Test
    void glog3WidensColumns() {
        run(GENERATE);
        String out = run(OPEN_LOG, "focus hrdm_middlegeneratelog", "set targetfieldlength 20 0", "op modify_field_length");
        // A target of 20 is below the current 30, so the column stays at 30; columns may only be
        // widened.
        assertTrue(out.contains("error: 工号：“修改后的字段长度”不能小于“数据库字段长度”，请修改。"), out);
        assertEquals(30, length("T_HRDM_0PERSONEXT", "FNUMBER"));
        run("set targetfieldlength 300 0", "set targetfieldlength 400 1", "op modify_field_length");
        assertEquals(300, length("T_HRDM_0PERSONEXT", "FNUMBER"));
        // The multi-language name column lives in the _L table, so each row's change goes to the
        // table holding its column, and it stays nvarchar after widening.
        assertEquals(400, length("T_HRDM_0PERSONEXT_L", "FNAME"));
        assertEquals("nvarchar", Store.table("T_HRDM_0PERSONEXT_L").columns.get("FNAME").type);
        run("op refresh");
        // Refresh reads the lengths back from the table, so the grid now shows 300 as the database
        // length.
        assertEquals(300, Host.top().getModel().getEntryEntity("entryentity").get(0).getInt("dbfieldlength"));
    }

    @Test
    void glog4RegeneratesTheTable() {
        run(GENERATE);
        set(BusinessDataServiceHelper.newDynamicObject("hrdm_0personext"), "initstatus", "D1");
        set(BusinessDataServiceHelper.newDynamicObject("hrdm_0personext"), "initstatus", "A1");
        DynamicObject template = Store.load("hrdm_importtemp", 100L);
        // Clearing the import flag of tree row 7 changes the template's field list, which the
        // regeneration below must follow.
        template.getDynamicObjectCollection("treeentryentity").get(7).set("isimport", false);
        Store.save(template);
        // FNUMBER is widened to 300 first, so its return to 30 after regeneration shows the table
        // was rebuilt from metadata.
        run(OPEN_LOG, "focus hrdm_middlegeneratelog", "set targetfieldlength 300 0", "op modify_field_length");
        // a row waiting for sync blocks: only the notice shows
        String out = run("op regenerate_field", "confirm yes");
        assertTrue(out.contains("请先将迁移任务中间表的数据改为废弃状态") && !out.contains("是否继续"), out);
        // Answering yes changed nothing while the D1 row exists; the column keeps its 300.
        assertEquals(300, length("T_HRDM_0PERSONEXT", "FNUMBER"));
        Store.rows("hrdm_0personext").forEach(row -> set(row, "initstatus", "J1"));
        out = run("op regenerate_field", "confirm yes");
        // With every row at J1 no A1 row remains, so the unqueryable-data warning is skipped and
        // only the continue confirm shows.
        assertTrue(out.contains("confirm: 中间表字段和元数据将重新生成，重新生成后再导入数据，是否继续？") && !out.contains("不可查询"), out);
        assertEquals(30, length("T_HRDM_0PERSONEXT", "FNUMBER"));
        // Regeneration empties the middle table and drops FREMARK, matching the template row whose
        // import flag was cleared.
        assertTrue(Store.rows("hrdm_0personext").isEmpty() && !Store.table("T_HRDM_0PERSONEXT").columns.containsKey("FREMARK"));
        // A second async task records the regeneration with status C, after the one from the first
        // generation.
        assertEquals("重新生成中间表字段 C", Store.rows("hrdm_asynchtask").get(1).getString("name") + " "
                + Store.rows("hrdm_asynchtask").get(1).getString("taskstatus"));
    }
}
