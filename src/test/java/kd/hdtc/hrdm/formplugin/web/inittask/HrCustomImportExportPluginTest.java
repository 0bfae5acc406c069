/*
 * Jobs IMP-1..2 and EXP-1: HR import into the task's middle table and export of its rows.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdm.MidTableTestBase;
import standin.Store;

class HrCustomImportExportPluginTest extends MidTableTestBase {

    /**
     * Finds the imported row by its number P010; get() fails the test if the import saved no such
     * row.
     */
    private static DynamicObject imported() {
        return Store.rows("hrdm_0person").stream().filter(r -> "P010".equals(r.getString("number"))).findFirst().get();
    }

    @Test
    void imp1StampsImportedRowsWithTaskAndBatch() {
        assertTrue(onList("import " + DATA + "mid_import.json").contains("1 rows saved to hrdm_0person"));
        // Each imported row is stamped with the list's task 100, a digits-only batch number and
        // status A1.
        assertEquals(100L, imported().getLong("hrdmtaskid"));
        assertTrue(imported().getString("initbatchnumber").matches("\\d+"));
        assertEquals("A1", imported().getString("initstatus"));
    }

    @Test
    void imp2FinishesStepAAndStartsTheTask() {
        onList("import " + DATA + "mid_import.json");
        DynamicObject task = row("hrdm_inittask", 100L);
        // Importing finishes step A: the task moves to B and its current detail becomes 201,
        // recorded with execstatus 2.
        assertEquals("B", task.getString("taskstatus"));
        assertEquals(201L, task.getLong("currentdetail_id"));
        assertEquals("2", row("hrdm_taskexecinfodetail", 201L).getString("execstatus"));
    }

    @Test
    void exp1PutsTheMigrationErrorFirst() throws IOException {
        String out = onList("op initvalidate", "focus hrdm_innerlisttpl", "export");
        // The export reports its file path after the last " to " in the output.
        String file = out.substring(out.lastIndexOf(" to ") + 4).trim();
        List<String> lines = Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
        assertTrue(lines.get(0).startsWith("initerrormsg,initstatus"), lines.get(0));
        // The error-message column leads the file, and its caption appears once: searching the
        // caption row from index 4 finds no second copy.
        assertTrue(lines.get(1).startsWith("#迁移错误信息,") && lines.get(1).indexOf("错误信息", 4) < 0, lines.get(1));
        // A quoted cell holds the check's message that the gender value 3 is not among the combo
        // options.
        assertTrue(String.join("\n", lines).contains("\"“性别”的值“3”不在下拉选项中。"));
    }
}
