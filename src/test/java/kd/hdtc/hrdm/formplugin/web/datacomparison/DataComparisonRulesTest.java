/*
 * Rules the comparison jobs rest on: the wizard's step checks, the wide-table test, the refill
 * on save, and the comparison's rules and same/different results.
 */
package kd.hdtc.hrdm.formplugin.web.datacomparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.datacomparison.IDataComparisonDomainService;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;
import standin.Host;
import standin.Store;

/**
 * Drives the data-comparison wizard and the comparison service against seeded records, then checks
 * what they print or store. Wizard tests feed script lines to run and assert on the text it
 * returns. Comparison tests call compare, which starts the service and reads every
 * hrdm_cpresultdata row back as a short code string. Between runs, setRules rewrites the cprule
 * entry inside the stored configinfo text and set edits seeded records, so one task can be rerun
 * under changed rules or data; the order of steps inside each test therefore matters.
 */
class DataComparisonRulesTest extends DataComparisonTestBase {

    /** Compares the task and answers its results as "cpresult:fieldcpresult..." per result. */
    private static List<String> compare(long task) {
        // The service writes its results to hrdm_cpresultdata; each row becomes its cpresult, a
        // colon, and then the fieldcpresult of each field entry. For example, "0:ABA" is a row
        // marked 0 whose second field came out B. The second run in sameAndDifferentResults
        // returns one row only, so rows from earlier runs do not pile up.
        ServiceFactory.getService(IDataComparisonDomainService.class).startComparison(task);
        return Store.rows("hrdm_cpresultdata").stream().map(r -> r.getString("cpresult") + ":" + r.getDynamicObjectCollection("entryentity")
            .stream().map(f -> f.getString("fieldcpresult")).collect(Collectors.joining())).collect(Collectors.toList());
    }

    private static void setRules(long task, String rules) {
        DynamicObject row = Store.load("hrdm_datacomparison", task);
        // The pattern matches the cprule entry when its value is made only of digits and pipes.
        // rules must be written the same way, for example "1|2". If configinfo has no such entry,
        // it is saved unchanged.
        HrdmDynamicObjectUtils.setBigText(row, "configinfo", HrdmDynamicObjectUtils.getBigText(row, "configinfo")
            .replaceAll("\"cprule\":\"[0-9|]*\"", "\"cprule\":\"" + rules + "\""));
        Store.save(row);
    }

    @Test
    void stepChecks() {
        // The seeded comparison already owns the number DC01, so typing DC01 on a new wizard gives
        // the duplicate-number error at once.
        assertTrue(run("open hrdm_cpguide", "set number DC01").contains("error: 编码【DC01】已存在，不允许重复。"));
        // The number is still the duplicate DC01, so going to the next step does not reveal step
        // two; the next line changes the number and moves on.
        assertFalse(run("set inittask 31", "op nextstep").contains("visible true: twostep"));
        run("set number DC03", "op nextstep");
        // Each case is one edit on the step-two grid (the last argument is the row index) together
        // with the message it must bring; in every case step three must stay hidden.
        String[][] cases = {{"set iscpfield false 2", "请至少勾选一个对比字段。"}, {"set iscpfield true 3", "第4行已勾选“是否比对字段”"},
            {"set biztblfieldnumber name 3", "第4行已勾选“是否比对字段”"}, {"set biztblfieldname 姓名 3", "第3行为主键"}};
        for (String[] c : cases) {
            String out = run(c[0], "op nextstep");
            assertTrue(out.contains(c[1]) && !out.contains("visible true: threestep"), out);
        }
        // With key row 2 filled as 工号/number, step two passes; setting cprule to 0 then makes the
        // step-three check refuse with the message asserted below.
        run("set biztblfieldname 工号 2", "set biztblfieldnumber number 2", "op nextstep", "set cprule 0");
        String out = run("op nextstep");
        assertTrue(out.contains("error: 请勾选“主表缺失时从表自动跳过（不可取消）”后再进行下一步。") && !out.contains("fourstep"), out);
    }

    @Test
    void wideTaskLeavesEntityChoiceOpen() {
        // WIDE loads entity tst_wide with task 32 and comparison DC02, both over bos_user and
        // tst_emp.
        run(WIDE);
        String out = run("open hrdm_cpguide", "set inittask 32", "show");
        // Task 32 lists both entities, each with relation type 1 and an empty entityobjectnum.
        assertTrue(out.contains("importtemptype=0}], selbiztblentryentity=[{id=0, entityobjectname=tst_emp, entityobjectnum=, "
            + "entityobjreltype=1}, {id=0, entityobjectname=bos_user, entityobjectnum=, entityobjreltype=1}]"), out);
        out = run("op nextstep");
        assertFalse(out.contains("correspondingentity"), out);
        // The second tree row's correspondingentity stays null, so this choice is left open for
        // the user.
        assertEquals(null, Host.top().getModel().getEntryEntity("treeentryentity").get(1).getDynamicObject("correspondingentity"));
    }

    @Test
    void saveRefillKeepsOneRowPerEntity() {
        set(Store.load("hrdm_implitem", 21L), "initimporttemplat", null);
        // Item 21 has just lost its import template, and the wizard is saved on task 31, which
        // belongs to it.
        run("open hrdm_cpguide", "set number DC03", "set inittask 31", "op save");
        // Row 1 is the new comparison, after the seeded DC01; its config ends with tst_emp listed
        // exactly once.
        assertTrue(Store.rows("hrdm_datacomparison").get(1).getString("configinfo").endsWith("\"selbiztblentryentity\":[\"tst_emp\"]}"));
    }

    @Test
    void sameAndDifferentResults() {
        // With the seed, the first row matches on all three fields and the second differs on its
        // middle field.
        assertEquals("[1:AAA, 0:ABA]", compare(41L).toString());
        DynamicObject name = Store.rows("hrdm_cpresultdata").get(1).getDynamicObjectCollection("entryentity").get(1);
        // midtblfieldvalue holds the middle-table value and bizfieldvalue holds the business value
        // of that differing name field.
        assertEquals("李斯 李四", name.getString("midtblfieldvalue") + " " + name.getString("bizfieldvalue"));
        set(Store.load("hrdm_0emp", 62L), "number", "E09");
        set(Store.load("hrdm_0emp", 61L), "initstatus", "J1");
        // After middle row 62's number and row 61's initstatus change, one result row remains and
        // every field in it is B.
        assertEquals("[0:BBB]", compare(41L).toString());
        set(Store.load("hrdm_datacomparison", 41L), "mediatetable", null);
        // With the middle table cleared on task 41, a run leaves the task's cpstatus at D.
        compare(41L);
        assertEquals("D", Store.load("hrdm_datacomparison", 41L).getString("cpstatus"));
    }

    @Test
    void comparisonRules() {
        // Each case gives the middle name, the business name, the rule string and the expected
        // name code. Padded 张三 differs under rule 2 alone but matches once rule 1 is added; a null
        // name against "" differs under rule 2 but matches with rule 0 added.
        String[][] cases = {{" 张三 ", "张三", "2", "B"}, {" 张三 ", "张三", "1|2", "A"}, {null, "", "2", "B"}, {null, "", "0|2", "A"}};
        for (String[] c : cases) {
            set(Store.load("hrdm_0emp", 61L), "name", c[0]);
            set(Store.load("tst_emp", 51L), "name", c[1]);
            setRules(41L, c[2]);
            // substring(3, 4) takes the second field code of the first row, which is the name; in
            // "1:ABA", index 3 is B.
            assertEquals(c[3], compare(41L).get(0).substring(3, 4), String.join("/", c));
        }
    }

    @Test
    void wideTaskFindsSubRecordsByTheMainRecord() {
        // tst_emp has no key row: its record is the one whose leader is the row's bos_user record.
        run(WIDE);
        // With the wide seed, four results come back and only the last one differs, on its second
        // field.
        assertEquals("[1:A, 1:AA, 1:A, 0:AB]", compare(42L).toString());
        set(Store.load("hrdm_0emp", 62L), "leader", "nobody");
        // Once row 62's leader matches no record, three results come back and the last becomes
        // 0:B.
        assertEquals("[1:A, 1:AA, 0:B]", compare(42L).toString());
        setRules(42L, "0");
        // With cprule reduced to 0, a fourth result, 0:BB, appears.
        assertEquals("[1:A, 1:AA, 0:B, 0:BB]", compare(42L).toString());
    }
}
