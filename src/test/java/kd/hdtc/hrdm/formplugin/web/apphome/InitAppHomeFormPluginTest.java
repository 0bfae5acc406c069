/*
 * Job HOME-1 of the app home form (hrdm_apphome): pending middle-table generations run.
 */
package kd.hdtc.hrdm.formplugin.web.apphome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.formplugin.web.importtemp.ImportTempTestBase;
import standin.Store;

class InitAppHomeFormPluginTest extends ImportTempTestBase {

    @Test
    void home1RunsWaitingGeneration() {
        // Loading the async tasks and then opening the home page runs the pending generations; the
        // runner prints nothing but the page1 tab opening.
        String out = run("load " + DATA + "asynctask.json", "open hrdm_apphome");
        assertEquals("[hrdm_apphome] open MainNewTabPage page1", out.trim());
        assertEquals("C", Store.load("hrdm_asynchtask", 500L).getString("taskstatus"));
        assertEquals("D", Store.load("hrdm_asynchtask", 501L).getString("taskstatus"));
        // The generation added column FGENDER to the extension table but not FAREA.
        assertTrue(Store.table("T_HRDM_0PERSONEXT").columns.containsKey("FGENDER"));
        assertTrue(!Store.table("T_HRDM_0PERSONEXT").columns.containsKey("FAREA"));
        // After a second open, the store holds exactly three async tasks.
        run("open hrdm_apphome");
        assertEquals(3, Store.rows("hrdm_asynchtask").size());
    }
}
