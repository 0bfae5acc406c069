/*
 * Seed of the data-comparison tests: business entity tst_emp (E01, E02), its middle table
 * hrdm_0emp synced by task EMP_001 (31) with E02's name differing, and comparison DC01 (41).
 */
package kd.hdtc.hrdm.formplugin.web.datacomparison;

import org.junit.jupiter.api.BeforeEach;

import kd.hdtc.hrdm.HostTestBase;

public abstract class DataComparisonTestBase extends HostTestBase {

    /** Wide entity tst_wide: task WIDE_001 (32) and comparison DC02 (42) over bos_user and tst_emp. */
    protected static final String[] WIDE = {"load " + DATA + "tst_wide.json", "load " + DATA + "datacomparison_wide.json"};

    /** A new wizard on task 31 brought to step 3: key 工号 and 姓名 compared, rule 0 ticked. */
    protected static final String[] STEP3 = {"open hrdm_cpguide", "set number DC03", "set name 新比对", "set inittask 31",
        "op nextstep", "set biztblfieldname 工号 2", "set biztblfieldnumber number 2", "set iscpfield true 3",
        "set biztblfieldname 姓名 3", "set biztblfieldnumber name 3", "set cprule 0", "op nextstep"};

    /** Compares DC01 from its list. */
    protected static final String[] COMPARE = {"list hrdm_datacomparison", "select 41", "op comparison"};

    @BeforeEach
    void seed() {
        run("load " + DATA + "tst_emp.json", "load " + DATA + "hrdm_0emp.json", "load " + DATA + "datacomparison.json");
    }
}
