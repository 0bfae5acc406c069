/*
 * Seed of the middle-table tests: business entity tst_person (record P009), hand-written middle
 * table hrdm_0person with its import template (unique key: number) and enabled HR template, task 100
 * (A, manual, batch size 2, history mode "2" written through save / his_save, revise limit 2) with
 * details 201-204 (A-D) and rows 1001 good, 1002 bad (no number, gender 3, leader nobody), 1003 no
 * name, 1004 synced, 1005 discarded, 1006 number P009.
 */
package kd.hdtc.hrdm;

import org.junit.jupiter.api.BeforeEach;

public abstract class MidTableTestBase extends HostTestBase {

    /** Opens the task workbench and makes its embedded middle-table list the top view. */
    protected static final String[] OPEN = {"open hrdm_inittaskform id=100", "focus hrdm_innerlisttpl"};

    @BeforeEach
    void seedMidTable() {
        run("load " + DATA + "tst_person.json", "load " + DATA + "hrdm_0person.json", "load " + DATA + "midtask.json");
    }

    /** Runs the workbench opening, then the lines. */
    protected static String onList(String... lines) {
        run(OPEN);
        return run(lines);
    }

    /** initstatus of a middle-table row. */
    protected static String status(long id) {
        return row("hrdm_0person", id).getString("initstatus");
    }
}
