/*
 * Shared base of the job tests: every test starts on a fresh stand-in host and drives it with the
 * runner's commands, as a scenario file would.
 */
package kd.hdtc.hrdm;

import org.junit.jupiter.api.BeforeEach;

import standin.Host;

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
}
