/*
 * Seed of the migration-task tests: users 1 (super user), 2 and 3; items EMP (template import),
 * POS (automatic, scheme SCH_POS, front item EMP) and the disabled ORG; a hand-written middle table
 * hrdm_0employee with its enabled import template; tasks 101 (B, manual), 102 (D, automatic, scheme
 * failed) of batch TB001 and 103 (C), 104 (A) of batch TB002, each with details A-D.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import org.junit.jupiter.api.BeforeEach;

import kd.hdtc.hrdm.HostTestBase;

public abstract class InitTaskTestBase extends HostTestBase {

    @BeforeEach
    void seed() {
        run("load " + DATA + "inittask_midtable.json", "load " + DATA + "inittask.json");
    }
}
