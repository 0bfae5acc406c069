/*
 * Rules the import-template jobs rest on: the cut of a long table code, the column-length checks
 * and the guards before a middle table is regenerated.
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import standin.Host;
import standin.Meta;
import standin.Store;

class ImportTempRulesTest extends ImportTempTestBase {

    @Test
    void longTableCodeIsCutTo22PlusExt() {
        String number = "hrpi_abcdefghijklmnopqrstuvwxyz";
        Meta.register(JSONObject.parseObject("{number: '" + number + "', modelType: 'BaseFormModel', fields: {code: 'text'}}"));
        run("open hrdm_importtemp", "set entityobjscope " + number, "close");
        // The code's hrpi_ prefix becomes hrdm_0 and is cut to 22 characters before ext is added:
        // hrdm_0 (6) plus abcdefghijklmnop (16) makes 22, giving the 25-character
        // hrdm_0abcdefghijklmnopext.
        assertEquals("hrdm_0abcdefghijklmnopext", Host.top().getModel().getValue("intermediatetable"));
    }

    @Test
    void fieldLengthBounds() {
        run(GENERATE);
        String out = run(OPEN_LOG, "focus hrdm_middlegeneratelog", "set targetfieldlength 2001 0", "op modify_field_length");
        // 2001 is one over the ceiling of 2000, so the change is refused with an error naming that
        // maximum.
        assertTrue(out.contains("error: “修改后的字段长度”最大值为2000，请修改。"), out);
        out = run("set targetfieldlength 2000 0", "op modify_field_length");
        assertFalse(out.contains("error"), out);
        // Only grid row 0, the number column of the main table, got a new target, so the name
        // column in the _L table keeps its 100.
        assertEquals(2000, (int) Store.table("T_HRDM_0PERSONEXT").columns.get("FNUMBER").length);
        assertEquals(100, (int) Store.table("T_HRDM_0PERSONEXT_L").columns.get("FNAME").length);
    }

    @Test
    void regenerateGuards() {
        run(GENERATE);
        run(OPEN_LOG, "focus hrdm_middlegeneratelog");
        String[][] cases = {{"D1,G1", "请先将迁移任务中间表的数据改为废弃状态"}, {"G1,A1", "中间表已导入数据将不可查询"},
            {"J1,J1", "重新生成后再导入数据，是否继续？"}};
        for (String[] c : cases) {
            // Rows left by the previous case are removed first, so each case sees only its own
            // statuses.
            Store.rows("hrdm_0personext").forEach(r -> Store.delete("hrdm_0personext", r.getPkValue()));
            for (String status : c[0].split(",")) {
                set(BusinessDataServiceHelper.newDynamicObject("hrdm_0personext"), "initstatus", status);
            }
            String out = run("op regenerate_field");
            // Each status mix yields its own message and a single confirm: marker in the output.
            assertTrue(out.contains(c[1]) && out.split("confirm:").length == 2, out);
            run("confirm no");
        }
        // Declining every prompt starts no regeneration, so the only async task is the one left by
        // the first generation.
        assertEquals(1, Store.rows("hrdm_asynchtask").size());
    }
}
