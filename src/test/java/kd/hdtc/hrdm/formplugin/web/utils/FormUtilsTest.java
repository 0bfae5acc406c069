/*
 * Job FU-2: comma-separated values normalised for comparison (a pure helper, called directly).
 */
package kd.hdtc.hrdm.formplugin.web.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class FormUtilsTest {

    @Test
    void fu2SplitTrimSortJoin() {
        assertEquals("a|b|c", FormUtils.formatConversion("b,a, c,,"));
    }
}
