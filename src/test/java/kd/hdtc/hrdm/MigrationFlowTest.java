/*
 * The whole migration as one flow: runs the scenario examples/migration.txt through the runner and
 * checks where it ends (task, rows synced into the business entity, comparison with one difference).
 */
package kd.hdtc.hrdm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Store;

class MigrationFlowTest extends HostTestBase {

    @Test
    void scenarioRunsFromTemplateToComparison() throws IOException {
        // The path is resolved against the working directory, and each line of the scenario is
        // passed to the runner as one command.
        List<String> lines = Files.readAllLines(Paths.get("examples/migration.txt"), StandardCharsets.UTF_8);
        String out = run(lines.toArray(new String[0]));
        // The whole runner output is the failure message, so a printed exception shows where the
        // scenario stopped.
        assertFalse(out.contains("exception:"), out);

        List<DynamicObject> tasks = Store.rows("hrdm_inittask");
        // The scenario must create exactly one migration task.
        assertEquals(1, tasks.size());
        Object taskId = tasks.get(0).getPkValue();
        // Details belong to that task through inittask_id, and exactly four must exist.
        assertEquals(4, Store.rows("hrdm_taskexecinfodetail").stream()
            .filter(d -> taskId.equals(d.get("inittask_id"))).count());

        // G1 is the success status of the sync operation, so these are the middle-table numbers
        // that reached the business entity.
        List<String> synced = Store.rows("hrdm_0empext").stream().filter(r -> "G1".equals(r.getString("initstatus")))
            .map(r -> r.getString("number")).collect(Collectors.toList());
        List<String> bizRows = Store.rows("demo_emp").stream().map(r -> r.getString("number")).collect(Collectors.toList());
        // The list is compared as text, so both the numbers and their store order must match.
        assertEquals("[E001, E002]", synced.toString());
        // The business entity must hold exactly the synced numbers, in the same order, and no
        // other rows.
        assertEquals(synced, bizRows);

        List<DynamicObject> results = Store.rows("hrdm_cpresultdata");
        assertEquals(2, results.size());
        // Of the two comparison results, exactly one has cpresult "0", and the runner output must
        // report one difference.
        assertEquals(1, results.stream().filter(r -> "0".equals(r.getString("cpresult"))).count());
        assertTrue(out.contains("差异：1"), out);
    }
}
