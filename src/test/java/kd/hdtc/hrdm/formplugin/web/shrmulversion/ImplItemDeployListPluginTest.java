/*
 * Jobs DLIST-1..3 of the deploy-record list (hrdm_implitemdeploy).
 */
package kd.hdtc.hrdm.formplugin.web.shrmulversion;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.HostTestBase;

/**
 * The list's buttons depend on whether any deploy record exists, and reconfiguring reopens the
 * wizard on the version already deployed.
 */
class ImplItemDeployListPluginTest extends HostTestBase {

    @Test
    void dlist1Dlist2ButtonsFollowRecords() {
        String out = run("load " + DATA + "implitem.json", "list hrdm_implitemdeploy");
        // With no deploy record, only the deploy button is shown.
        assertTrue(out.contains("visible true: begindeploy") && out.contains("visible false: reconfigure"), out);
        out = run("op begindeploy");
        assertTrue(out.contains("[hrdm_begindeploy] open Modal"), out);
        out = run("set sourcesysversion 32", "op begindeploy", "tick", "close");
        // After a finished deploy of version 32 and closing the wizard, the list hides the deploy
        // button and shows reconfigure.
        assertTrue(out.endsWith("visible false: begindeploy\n[hrdm_implitemdeploy list] visible true: reconfigure\n"), out);
    }

    @Test
    void dlist3ReconfigureKeepsVersion() {
        BeginDeployEditPluginTest.wizard("set sourcesysversion 32", "op begindeploy", "tick", "close");
        String out = run("op reconfigure", "show");
        // Reconfigure reopens the wizard with version 32 filled in and locked.
        assertTrue(out.contains("enable false: sourcesysversion") && out.contains("sourcesysversion=32"), out);
    }
}
