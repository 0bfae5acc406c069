/*
 * Rules the import-template jobs rest on: field paths of the parser, the table-code rule, the
 * column-length checks and the guards before a middle table is regenerated.
 */
package kd.hdtc.hrdm.formplugin.web.importtemp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdm.business.domain.importtemp.helper.QueryEntityParser;
import kd.hdtc.hrdm.common.bean.bo.QueryFieldBo;
import standin.Host;
import standin.Meta;
import standin.Store;

class ImportTempRulesTest extends ImportTempTestBase {

    @Test
    void parserPathsAndAliases() {
        QueryEntityParser parser = new QueryEntityParser("hrpi_person");
        Map<String, QueryFieldBo> fields = parser.getQueryFieldBoMap();
        assertTrue(fields.get("hrpi_person.number").isMustInput() && fields.get("hrpi_person.area").isComplexType());
        assertFalse(fields.get("hrpi_person.workexp").isField());
        assertEquals("workexp_company", fields.get("hrpi_person.workexp.company").getNumberAlias());
        assertFalse(fields.keySet().stream().anyMatch(key -> key.contains("project") || key.endsWith(".id")), fields.keySet().toString());
        assertEquals("人员", parser.getQueryEntityBoList().get(0).getEntityName());
        assertEquals(9, parser.getEntityNumberAndFieldTreeNodeListMap().get("hrpi_person").size());
    }

    @Test
    void tableCodeFromEntityNumber() {
        for (String number : new String[]{"hrpi_abcdefghijklmnopqrstuvwxyz", "person"}) {
            Meta.register(JSONObject.parseObject("{number: '" + number + "', modelType: 'BaseFormModel', fields: {code: 'text'}}"));
        }
        String[][] cases = {{"hrpi_person", "hrdm_0personext"}, {"hrpi_abcdefghijklmnopqrstuvwxyz", "hrdm_0abcdefghijklmnopext"},
            {"person", "hrdm_0personext"}};
        for (String[] c : cases) {
            run("open hrdm_importtemp", "set entityobjscope " + c[0], "close");
            assertEquals(c[1], Host.top().getModel().getValue("intermediatetable"), c[0]);
        }
    }

    @Test
    void fieldLengthBounds() {
        run(GENERATE);
        String out = run(OPEN_LOG, "focus hrdm_middlegeneratelog", "set targetfieldlength 2001 0", "op modify_field_length");
        assertTrue(out.contains("error: “修改后的字段长度”最大值为2000，请修改。"), out);
        out = run("set targetfieldlength 2000 0", "op modify_field_length");
        assertFalse(out.contains("error"), out);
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
            Store.rows("hrdm_0personext").forEach(r -> Store.delete("hrdm_0personext", r.getPkValue()));
            for (String status : c[0].split(",")) {
                DynamicObject row = BusinessDataServiceHelper.newDynamicObject("hrdm_0personext");
                row.set("initstatus", status);
                Store.save(row);
            }
            String out = run("op regenerate_field");
            assertTrue(out.contains(c[1]) && out.split("confirm:").length == 2, out);
            run("confirm no");
        }
        assertEquals(1, Store.rows("hrdm_asynchtask").size());
    }
}
