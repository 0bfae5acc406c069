/*
 * Shared base of the job tests: every test starts on a fresh stand-in host and drives it with the
 * runner's commands, as a scenario file would.
 */
package kd.hdtc.hrdm;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Host;
import standin.Store;

public abstract class HostTestBase {

    /** Data files of the tests. */
    protected static final String DATA = "src/test/resources/data/";

    @BeforeEach
    void resetHost() {
        Host.reset();
    }

    /** Runs runner commands and answers what the runner printed for them. */
    protected static String run(String... lines) {
        return Host.run(lines);
    }

    /** A stored row of entity. */
    protected static DynamicObject row(String entity, long id) {
        return Store.load(entity, id);
    }

    /** Sets a field of a stored row and stores the row again. */
    protected static void set(DynamicObject row, String field, Object value) {
        row.set(field, value);
        Store.save(row);
    }

    /** Asserts that every part stands in the output, each after the one before. */
    protected static void assertInOrder(String out, String... parts) {
        int at = 0;
        for (String part : parts) {
            at = out.indexOf(part, at);
            assertTrue(at >= 0, part + " missing or out of order in " + out);
        }
    }
}
