/*
 * Jobs CFG-1..4 of the base configuration form and its list.
 */
package kd.hdtc.hrdm.formplugin.web.basicconfig;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.HostTestBase;
import kd.hdtc.hrdm.common.util.HrdmCacheUtils;
import standin.Store;

/**
 * Covers the base configuration form, where useenc decides which value field is mandatory, and its
 * list, which sorts rows and masks encrypted values. It also checks which operations drop the
 * cached config.
 */
class BaseConfigTest extends HostTestBase {

    private static final String LOAD = "load " + DATA + "baseconfig.json";

    @Test
    void useencChoosesTheMandatoryValueField() {
        String out = run(LOAD, "open hrdm_baseconfig");
        // When the form opens with useenc off, value is mandatory and valueenc is not.
        assertTrue(out.contains("value: must true\n[hrdm_baseconfig] valueenc: must false"), out);
        out = run("set value 5", "set useenc true", "show");
        // Turning useenc on swaps which field is mandatory and clears both fields, even though
        // value was just set to 5.
        assertTrue(out.contains("value: must false\n[hrdm_baseconfig] valueenc: must true"), out);
        assertTrue(out.contains("useenc=true, value=, valueenc=,"), out);
        // Value is filled while useenc is on, so the first save fails on valueenc; turning useenc
        // off clears the field again, so the second save fails on value.
        out = run("set number a.b", "set name 名称", "set value 5", "op save", "set useenc false", "op save");
        assertTrue(out.contains("error: 请填写“valueenc”。") && out.contains("error: 请填写“value”。"), out);
        // The count is taken after the two failed saves and before the successful save below.
        assertEquals(3, Store.rows("hrdm_baseconfig").size());
        assertTrue(run("set value 5", "op save").contains("success: 保存成功。"));
        assertTrue(run("open hrdm_baseconfig 2").contains("valueenc: must true"));
    }

    @Test
    void listedOperationsDropTheCacheThenConfigIsReadAgain() {
        HrdmCacheUtils.put("revise.max.count", "5");
        HrdmCacheUtils.put("revise.max.count#1", "5");
        // Refresh is not one of the operations that drop the cache, so the cached 5 remains.
        run(LOAD, "open hrdm_baseconfig 1", "set value 200", "op refresh");
        assertEquals("5", HrdmCacheUtils.get("revise.max.count"));
        run("set value 200", "op save");
        // Save drops the cache, so the next read gets the saved 200; the #1-suffixed key is
        // removed as well.
        assertEquals("200", HrdmCacheUtils.get("revise.max.count"));
        assertNull(HrdmCacheUtils.get("revise.max.count#1"));
        // The cache is reached through static calls, so the key is removed to keep the 200 out of
        // other tests.
        HrdmCacheUtils.remove("revise.max.count");
    }

    @Test
    void listShowsEnabledFirstThenNumberDescending() {
        String out = run(LOAD, "list hrdm_baseconfig", "show");
        // Sorted by number descending alone, z.old would come first; it comes last, so it is the
        // row that is not enabled.
        assertInOrder(out, "number=secret.key", "number=revise.max.count", "number=z.old");
    }

    @Test
    void encryptedValueIsMaskedInTheList() {
        String out = run(LOAD, "list hrdm_baseconfig", "show");
        // When useenc is true, the list shows ****** instead of the value.
        assertTrue(out.contains("number=secret.key, name=密钥, configtype=1, useenc=true, value=******,"), out);
        assertTrue(out.contains("useenc=false, value=100,"), out);
    }
}
