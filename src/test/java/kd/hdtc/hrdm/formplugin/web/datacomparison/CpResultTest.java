/*
 * Jobs CPR-1..3 (result detail), CPP-1..2 (field panel), CPD-1 (result list) and DISP-1 (one result).
 */
package kd.hdtc.hrdm.formplugin.web.datacomparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import standin.Host;
import standin.Store;

/**
 * Covers the comparison result forms: the detail header and its per-entity tabs, the embedded
 * field panel with its counts, the filtered result list, and the display of a single result.
 */
class CpResultTest extends DataComparisonTestBase {

    @Test
    void detailShowsTheTask() {
        String out = run("open hrdm_cpresultdetail pkid=41");
        // The header labels come from task 41, with the creation date as year-month-day.
        assertTrue(out.contains("labeltaskname: text 员工比对\n[hrdm_cpresultdetail] labeltasknum: text DC01\n"
            + "[hrdm_cpresultdetail] labelcreatetime: text 2025-03-01\n[hrdm_cpresultdetail] labelcptype: text 基于迁移任务比对\n"
            + "[hrdm_cpresultdetail] labelcpmode: text 全量比对\n"), out);
        run(STEP3);
        run("op nextstep", "op begincompare");
        out = run("open hrdm_cpresultdetail pkid=" + Store.rows("hrdm_datacomparison").get(1).getPkValue());
        // LocalDate.now() prints in that same year-month-day form, so the task just saved shows
        // today's date.
        assertTrue(out.contains("labelcreatetime: text " + LocalDate.now() + "\n"), out);
    }

    @Test
    void wideTaskHasATabPerEntity() {
        run(WIDE);
        String out = run("open hrdm_cpresultdetail pkid=42");
        // Wide task 42 gets one tab per entity, with each caption set through tab metadata.
        assertTrue(out.contains("metadata tabpageap {\"text\":{\"zh_CN\":\"用户\"}}") && out.contains("visible true: tabpageap1")
            && out.contains("metadata tabpageap1 {\"text\":{\"zh_CN\":\"测试员工\"}}"), out);
        // Task 41 has one entity, so the second tab is hidden.
        assertTrue(run("open hrdm_cpresultdetail pkid=41").contains("visible false: tabpageap1"));
    }

    @Test
    void tabEmbedsThePanelOfItsEntity() {
        run(WIDE);
        // Switching to the second tab embeds the panel, whose result list is empty for task 42.
        assertTrue(run("open hrdm_cpresultdetail pkid=42", "tab sheettabap tabpageap1").endsWith("[hrdm_cpresultdata list] 0 rows\n"));
        run("focus hrdm_fieldcppanel");
        FormShowParameter param = Host.top().getFormShowParameter();
        // The panel is aimed at the tab and receives the task pk and the entity number.
        assertEquals("tabpageap1 42 tst_emp", param.getOpenStyle().getTargetKey() + " " + param.getCustomParam("taskPk") + " "
            + param.getCustomParam("entityNumber"));
    }

    @Test
    void panelCountsResults() {
        run(COMPARE);
        String out = run("open hrdm_fieldcppanel taskPk=\"41\" entityNumber=tst_emp");
        // Of the 2 results, 1 differs and 1 matches.
        assertTrue(out.contains("差异：1") && out.contains("一致：1") && out.contains("总数：2"), out);
    }

    @Test
    void panelTabsListResults() {
        run(COMPARE);
        // The panel opens on a tab listing 1 row; the all-count tab lists both.
        assertTrue(run("open hrdm_fieldcppanel taskPk=\"41\"").endsWith("[hrdm_cpresultdata list] 1 rows\n"));
        assertTrue(run("tab tabap tabpage_allcount").endsWith("[hrdm_cpresultdata list] 2 rows\n"));
        // The same tab lists row 100001 with cpresult 1.
        assertTrue(run("tab tabap tabpage_same", "focus hrdm_cpresultdata", "show").contains("row 0: id=100001, datacomparison=41, entityobjscope=tst_emp, cpresult=1"));
    }

    @Test
    void resultListFilter() {
        run(COMPARE);
        // taskPk, entityNumber and listCpResult together narrow the list to 1 row.
        assertTrue(run("list hrdm_cpresultdata hrdm_innerlistnotabtpl taskPk=\"41\" entityNumber=tst_emp listCpResult=\"0\"")
            .endsWith("1 rows\n"));
        assertTrue(run("list hrdm_cpresultdata hrdm_innerlistnotabtpl taskPk=\"42\"").endsWith("0 rows\n"));
        // With no parameters the list is not filtered and shows both rows.
        assertTrue(run("list hrdm_cpresultdata hrdm_innerlistnotabtpl").endsWith("2 rows\n"));
    }

    @Test
    void displayShowsTheFieldRows() {
        run(COMPARE);
        Object pk = Store.rows("hrdm_cpresultdata").get(1).getPkValue();
        run("open hrdm_cpresultdisplay pkId=" + pk);
        DynamicObjectCollection rows = Host.top().getModel().getEntryEntity("entryentity");
        // Row 1 of the display compares name: the middle value 李斯 against the business value 李四
        // gives B.
        assertEquals("姓名 name 李斯 李四 B", String.join(" ", rows.get(1).getString("fieldname"), rows.get(1).getString("fieldnumber"),
            rows.get(1).getString("midtblfieldvalue"), rows.get(1).getString("bizfieldname"), rows.get(1).getString("comparisonresult")));
        assertEquals(3, rows.size());
        // The result link on list row 0 opens the display for that result, whose first field row
        // matches with A.
        assertTrue(run("open hrdm_cpresultdetail pkid=41", "focus hrdm_cpresultdata", "hyperlink cpresult 0", "show")
            .contains("[hrdm_cpresultdisplay] id=0, entryentity=[{id=0, fieldname=工号, fieldnumber=number, midtblfieldvalue=E02, "
                + "bizfieldname=E02, comparisonresult=A}, {id=0, fieldname=姓名"));
    }
}
