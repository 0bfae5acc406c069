/*
 * Jobs BSA-1..4 of the business sub-area edit form, its list and the list's group tree.
 */
package kd.hdtc.hrdm.formplugin.web.bizsubarea;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.HostTestBase;
import standin.Host;
import standin.Store;

/**
 * Covers the business sub-area edit form, its list and the list's group tree, using rows loaded
 * from bizsubarea.json.
 */
class BizSubAreaTest extends HostTestBase {

    private static final String LOAD = "load " + DATA + "bizsubarea.json";

    @Test
    void savingRefreshesTheParentList() {
        String out = run(LOAD, "list hrdm_bizsubarea", "select 3", "op modify", "set name 调配", "op save");
        // endsWith requires the parent list refresh, 3 rows, to be the very last output after the
        // save message.
        assertTrue(out.endsWith("[hrdm_bizsubarea] success: 保存成功。\n[hrdm_bizsubarea list] 3 rows\n"), out);
        assertEquals("调配", Store.load("hrdm_bizsubarea", 3L).getString("name"));
    }

    @Test
    void presetSubAreaHidesSaveAndCancel() {
        String out = run(LOAD, "open hrdm_bizsubarea 2");
        // Row 2 is the preset one: saving and cancelling are hidden and only close stays.
        assertTrue(out.contains("visible false: btncancel,btnsave"), out);
        assertTrue(out.contains("visible true: btnclose"), out);
        // A row that is not preset hides no buttons at all.
        assertFalse(run("open hrdm_bizsubarea 3").contains("visible false"));
    }

    @Test
    void groupTreeCanOnlyBeBrowsed() {
        String out = run(LOAD, "list hrdm_bizsubarea");
        // The tree hides new, edit, delete and both include checkboxes, so it can only be browsed.
        assertTrue(out.contains("visible false: btnnew,btnedit,btndel,iscontainnow,iscontainlower"), out);
        assertEquals(Boolean.TRUE, Host.top().getFormShowParameter().getCustomParam("isGroup"));
    }

    @Test
    void listIsOrderedByNumber() {
        String out = run(LOAD, "list hrdm_bizsubarea", "show");
        // SA01 to SA03 must come out in this order.
        assertInOrder(out, "number=SA01", "number=SA02", "number=SA03");
    }
}
