/*
 * Jobs CPG-1..11 of the comparison wizard hrdm_cpguide.
 */
package kd.hdtc.hrdm.formplugin.web.datacomparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import standin.Host;
import standin.Store;

/**
 * Covers the comparison wizard hrdm_cpguide through its four steps: filling fields from the task,
 * copying the template tree, picking fields, the summary, save, and starting a comparison. Several
 * tests build on the state reached by STEP3.
 */
class CpGuideEditPluginTest extends DataComparisonTestBase {

    /**
     * Reads the tree entry of whichever view is on top when it is called, so it reflects the
     * latest form.
     */
    private static DynamicObjectCollection tree() {
        return Host.top().getModel().getEntryEntity("treeentryentity");
    }

    @Test
    void savedTaskOpensReadOnly() {
        String out = run("open hrdm_cpguide pkid=41 viewonly=\"true\"");
        // Opening with viewonly true locks every input and the template entry.
        assertTrue(out.contains("enable false: number,name,cptype,inittask,cpmode,cprule,messagerecipient,selmidtblentryentity"), out);
        IDataModel model = Host.top().getModel();
        assertEquals("DC01", model.getValue("number"));
        // The saved rules appear in the model as a comma-joined list.
        assertEquals("0,1,2", model.getValue("cprule"));
        assertEquals(11L, model.getEntryEntity("selmidtblentryentity").get(0).getDynamicObject("importtemp").getPkValue());
        assertEquals(3, tree().size());
        out = run("op nextstep", "op nextstep", "op nextstep");
        // At the last step of a read-only task, save and begincompare stay hidden; endsWith
        // requires these two lines to be the last output.
        assertTrue(out.endsWith("visible false: save\n[hrdm_cpguide] visible false: begincompare\n"), out);
    }

    @Test
    void stepsShowOneContainer() {
        String out = run(STEP3);
        // The guide step index starts at zero, so the third step is step 2.
        assertTrue(out.contains("visible true: threestep") && out.contains("guideap: step 2 process"), out);
        out = run("op nextstep");
        // The last step hides next and shows save and begincompare.
        assertTrue(out.contains("visible true: fourstep") && out.contains("visible false: nextstep")
            && out.contains("visible true: save") && out.contains("visible true: begincompare"), out);
        assertTrue(run("op previousstep").contains("visible true: threestep"));
    }

    @Test
    void taskFillsTemplateAndEntity() {
        run("open hrdm_cpguide", "set inittask 31");
        // Setting task 31 fills template 11 of type 1 and the business entity tst_emp.
        assertTrue(run("show").contains("selmidtblentryentity=[{id=0, importtemp=11, importtempnum=, importtemptype=1}], "
            + "selbiztblentryentity=[{id=0, entityobjectname=tst_emp, entityobjectnum=, entityobjreltype=0}]"));
    }

    @Test
    void stepTwoCopiesTheTemplateTree() {
        String out = run("open hrdm_cpguide", "set inittask 31", "op nextstep");
        // Step two copies the template's six fields into the tree.
        assertEquals(6, tree().size());
        // Row 2 is both key and compared, and row 3 is not a key.
        assertTrue(tree().get(2).getBoolean("isfid") && tree().get(2).getBoolean("iscpfield") && !tree().get(3).getBoolean("isfid"));
        assertEquals("tst_emp", tree().get(5).getString("correspondingentity_id"));
        assertNull(tree().get(0).getDynamicObject("correspondingentity"));
        // Row 5's entity is filled and locked, and row 1's flags are locked.
        assertTrue(out.contains("enable false row 5: correspondingentity") && out.contains("treeentryentity: expanded")
            && out.contains("enable false row 1: isfid,iscpfield,numberalias"), out);
    }

    @Test
    void keyFieldIsCompared() {
        run("open hrdm_cpguide", "set inittask 31", "op nextstep", "set isfid true 4");
        // Marking row 4 as a key also marks it as compared.
        assertTrue(tree().get(4).getBoolean("iscpfield"));
    }

    @Test
    void entityPickerOffersChosenEntities() {
        run(WIDE);
        run("open hrdm_cpguide", "set inittask 32", "op nextstep", "set correspondingentity bos_user 1", "set biztblfieldname 工号 1");
        // The picker lists only the 2 entities chosen for the wide task.
        assertTrue(run("f7 correspondingentity 1").endsWith("[bos_entityobject list] 2 rows\n"));
        run("return tst_emp");
        assertEquals("tst_emp", tree().get(1).getString("correspondingentity_id"));
        // Replacing bos_user with tst_emp clears the business field already picked from the old
        // entity.
        assertNull(tree().get(1).get("biztblfieldname"));
    }

    @Test
    void bizFieldPicker() {
        run("open hrdm_cpguide", "set inittask 31", "op nextstep");
        // A row with no entity cannot pick a business field.
        assertTrue(run("cell treeentryentity biztblfieldname 0").contains("tip: 该行未配置对应业务实体，无法选择业务表字段。"));
        assertTrue(run("cell treeentryentity biztblfieldname 3", "return tst_emp.number,tst_emp.name").contains("tip: 业务表字段只能选择一个。"));
        run("set biztblfieldnumber number 2");
        String out = run("cell treeentryentity biztblfieldname 3", "return tst_emp.number");
        // Row 2 already holds number, so row 3 may not pick it again.
        assertTrue(out.contains("tip: 业务表字段【工号】已被选择，不允许重复选择。"), out);
        run("cell treeentryentity biztblfieldname 3", "return tst_emp.name");
        assertEquals("姓名", tree().get(3).getString("biztblfieldname"));
        // A valid pick fills both the field's name and its number.
        assertEquals("name", tree().get(3).getString("biztblfieldnumber"));
    }

    @Test
    void stepThreeAddsMandatoryRule() {
        run(STEP3);
        assertEquals("0,2", Host.top().getModel().getValue("cprule"));
    }

    @Test
    void stepFourSummary() {
        run(STEP3);
        String out = run("op nextstep", "show");
        // The summary lists the settings in order: rules joined with ；, and fields as
        // middle->business with [主键] marking the key.
        assertTrue(out.contains("configentryentity=[{id=0, configitem=比对类型, configvalue=基于迁移任务比对}, "
            + "{id=0, configitem=中间表配置, configvalue=员工模板}, {id=0, configitem=业务表, configvalue=测试员工}, "
            + "{id=0, configitem=比对模式, configvalue=全量比对}, {id=0, configitem=比对规则, configvalue=NULL与空字符串等价；主表缺失时从表自动跳过}, "
            + "{id=0, configitem=字段配置, configvalue=工号->工号[主键]；姓名->姓名}]"), out);
    }

    @Test
    void saveStoresTheTask() {
        run(STEP3);
        assertTrue(run("op nextstep", "op save").endsWith("success: 保存成功\n"));
        // Index 1 is the row this save adds.
        DynamicObject saved = Store.rows("hrdm_datacomparison").get(1);
        assertEquals("DC03 A C 1 31 11 tst_emp 6", String.join(" ", saved.getString("number"), saved.getString("cpstatus"),
            saved.getString("status"), saved.getString("enable"), saved.getString("inittask_id"), saved.getString("mediatetable_id"),
            saved.getString("entityobjscope_id"), String.valueOf(saved.getDynamicObjectCollection("treeentryentity").size())));
        // The rules are stored as 0|2, pipe-joined, while the model holds them comma-joined.
        assertEquals("{\"cptype\":\"1\",\"cpmode\":\"0\",\"cprule\":\"0|2\",\"importtemp\":11,\"importtempnum\":\"\",\"importtemptype\":\"1\","
            + "\"uniquestring\":\"number\",\"groupfield\":\"\",\"selbiztblentryentity\":[\"tst_emp\"]}", saved.getString("configinfo_tag"));
        // Saving again with the same number DC03 is refused.
        assertTrue(run("op save").contains("error: 编码【DC03】已存在，不允许新建相同编码的记录"));
    }

    @Test
    void saveAndStartComparison() {
        run(STEP3);
        String out = run("op nextstep", "op begincompare");
        assertTrue(out.endsWith("confirm: 数据比对任务已经开始执行，请回到数据比对列表查看任务进度。 [OK]\n"), out);
        // begincompare saves the task, sets cpstatus C and writes 2 result rows.
        assertEquals("C", Store.rows("hrdm_datacomparison").get(1).getString("cpstatus"));
        assertEquals(2, Store.rows("hrdm_cpresultdata").size());
        out = run("confirm yes");
        // Confirming opens the comparison list in a new tab and closes the wizard.
        assertTrue(out.contains("[hrdm_datacomparison list] open MainNewTabPage") && out.endsWith("[hrdm_cpguide] closed\n"), out);
    }
}
