/*
 * Jobs CHU-1..2 of the user chooser (hrdm_chooseuser) and OPS-1 of the confirmation (hrdm_opensure).
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import standin.Host;

class ChooseUserFormPluginTest extends InitTaskTestBase {

    /**
     * Joins the user ids of a multi-user field on a task in stored order, comma-separated; an
     * empty field gives an empty string.
     */
    private static String users(long taskId, String field) {
        return row("hrdm_inittask", taskId).getDynamicObjectCollection(field).stream().map(r -> r.getString("fbasedataid_id"))
            .collect(Collectors.joining(","));
    }

    @Test
    void chu1CaptionAndFieldFollowTheOperation() {
        String out = run("open hrdm_chooseuser operate=settaskleader taskids=\"[101]\"");
        // The operate parameter picks the caption and hides the other user field, so only the one
        // being changed can be edited.
        assertTrue(out.contains("caption 调整任务负责人") && out.contains("visible false: taskprocessperson"), out);
        // taskids is kept in the model as the raw JSON array text it was passed as.
        assertEquals("[101]", Host.top().getModel().getValue("taskids"));
        out = run("open hrdm_chooseuser operate=settaskprocessperson taskids=\"[101]\"");
        assertTrue(out.contains("caption 调整任务处理人") && out.contains("visible false: taskleader"), out);
    }

    @Test
    void chu2EnsureWritesTheChosenUsers() {
        run("user 2", "list hrdm_inittask", "select 101", "op settaskprocessperson");
        String out = run("set taskprocessperson [2,3]", "op ensure");
        assertTrue(out.contains("[hrdm_inittask list] success: 设置成功。"), out);
        assertEquals("2,3", users(101, "taskprocessperson"));
        // Only the chosen field is rewritten: the leader stays 2 and the task number is unchanged.
        assertEquals("2", users(101, "taskleader"));
        assertEquals("EMP_20250101_001", row("hrdm_inittask", 101).getString("number"));
    }

    @Test
    void ops1EnsureOpensTheChooserOnTheList() {
        // Task 104 is not led by user 2, so settaskleader first shows the confirmation, whose
        // ensure then opens the chooser over the list.
        run("user 2", "list hrdm_inittask", "select 101 104", "op settaskleader", "op ensure");
        assertEquals("hrdm_chooseuser", Host.top().getFormShowParameter().getFormId());
        FormShowParameter parent = Host.top().getParentView().getFormShowParameter();
        assertEquals("hrdm_inittask", ((ListShowParameter)parent).getBillFormId());
        run("set taskleader [3]", "op ensure");
        // The new leader is written to both selected tasks, 104 included.
        assertEquals("3", users(101, "taskleader"));
        assertEquals("3", users(104, "taskleader"));
    }
}
