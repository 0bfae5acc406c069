/*
 * Jobs DEP-1..7 of the deploy wizard (hrdm_begindeploy) and the deploy scope rule: the migration
 * objects of the chosen version, groups and sub-area are copied; a copy of the same number is updated.
 */
package kd.hdtc.hrdm.formplugin.web.shrmulversion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hdtc.hrdm.HostTestBase;
import standin.Store;

/**
 * Each test opens the wizard from the deploy list, deploys through text commands, then checks the
 * deployed item copies and the deploy records in the store.
 */
class BeginDeployEditPluginTest extends HostTestBase {

    /** Opens the wizard from the deploy list. */
    static String wizard(String... more) {
        // The output of the opening steps and of the extra commands is joined, so callers can
        // assert on both.
        return run("load " + DATA + "implitem.json", "list hrdm_implitemdeploy", "op begindeploy") + run(more);
    }

    /** Deployed objects (no version) as number:name:predecessor ids, by number. */
    private static String deployed() {
        // Deployed copies are the item rows with no source version; each prints as
        // number:name:[predecessor numbers], and these strings are sorted by number.
        return Store.rows("hrdm_implitem").stream().filter(r -> r.get("sourcesysversion") == null)
            .sorted((a, b) -> a.getString("number").compareTo(b.getString("number")))
            .map(r -> r.getString("number") + ":" + r.getString("name") + ":" + r.getDynamicObjectCollection("mulfrontimpl")
                .stream().map(f -> f.getDynamicObject("fbasedataid").getString("number")).collect(Collectors.toList()))
            .collect(Collectors.joining(" "));
    }

    @Test
    void dep1InitialStateAndPresetVersion() {
        String out = wizard();
        // On opening, the second step and the progress bar are hidden, finishing is disabled, and
        // the sub-area field is locked until a group is chosen.
        assertTrue(out.contains("visible false: secondap") && out.contains("enable false: finishdeploy")
            && out.contains("visible false: progressbarap") && out.contains("enable false: bizsubarea"), out);
        // A version passed in on opening is shown and locked.
        out = run("open hrdm_begindeploy sourcesysversion=32", "show");
        assertTrue(out.contains("enable false: sourcesysversion") && out.contains("sourcesysversion=32"), out);
    }

    @Test
    void dep2GroupDrivesSubArea() {
        // Group 11 enables bizsubarea and its picker lists 2 sub-areas; after 23 is chosen,
        // clearing the group empties the sub-area and disables it again.
        String out = wizard("set group [11]", "f7 bizsubarea", "close", "set bizsubarea 23", "set group []", "show");
        assertTrue(out.contains("enable true: bizsubarea") && out.contains("[hrdm_bizsubarea list] 2 rows"), out);
        assertTrue(out.contains("group=[], bizsubarea=\n") && out.contains("enable false: bizsubarea"), out);
    }

    @Test
    void dep3Dep4DeployAndProgress() {
        // failing part-way (IT04's predecessor row is empty) leaves no copy and no deploy record
        wizard();
        // Item 72 (IT04) gets an empty reference in its predecessor row, so deploying it fails
        // part-way.
        DynamicObject it04 = Store.load("hrdm_implitem", 72L);
        it04.getDynamicObjectCollection("mulfrontimpl").get(0).set("fbasedataid", null);
        Store.save(it04);
        String out = run("set sourcesysversion 31", "set group [11]", "op begindeploy");
        assertTrue(out.contains("error: 迁移对象部署遇到错误，请查看后台日志分析。"), out);
        // Only IT01 to IT03, which were already deployed, remain, with IT01 still under its old
        // name, so the failure rolled back every copy.
        assertEquals("IT01:行政组织:[] IT02:任职经历:[IT01] IT03:岗位:[]", deployed());
        assertTrue(Store.rows("hrdm_implitemdeploy").isEmpty());
        // The wizard reloads the fixture, which gives item 72 back its predecessor, so the same
        // deploy now succeeds and locks the version, groups and sub-area while the progress bar
        // runs.
        out = wizard("set sourcesysversion 31", "set group [11]", "op begindeploy");
        assertTrue(out.contains("enable false: sourcesysversion,group,bizsubarea")
            && out.contains("visible true: progressbarap,labelap,labelap1") && out.contains("progressbarap: started"), out);
        out = run("tick");
        // Once a tick brings progress to 100, finishing is enabled and group and sub-area are
        // unlocked, but the version stays locked.
        assertTrue(out.contains("labelap: text 100") && out.contains("enable true: finishdeploy")
            && out.contains("enable true: group,bizsubarea"), out);
        // Deploying again from a fresh wizard without choosing a version ends in the same error.
        assertTrue(wizard("op begindeploy").contains("error: 迁移对象部署遇到错误，请查看后台日志分析。"));
    }

    @Test
    void deployScope() {
        wizard("set sourcesysversion 31", "set group [11]", "op begindeploy");
        // IT01 (61) updated from its V1 original, IT04 copied; IT05 (group 12) and IT06 (V2) left out
        assertEquals("IT01:行政组织V1:[] IT02:任职经历:[IT01] IT03:岗位:[] IT04:组织人员V1:[IT01]", deployed());
        // This one deploy leaves 2 deploy records.
        assertEquals(2, Store.rows("hrdm_implitemdeploy").size());
        wizard("set sourcesysversion 31", "set group [12]", "set bizsubarea 22", "op begindeploy");
        // A later deploy limited to group 12 and sub-area 22 adds IT05 last and a third record.
        assertTrue(deployed().endsWith("IT05:人员档案V1:[]"));
        assertEquals(3, Store.rows("hrdm_implitemdeploy").size());
    }

    @Test
    void dep5Dep6Steps() {
        String out = wizard("click labelap5");
        // Clicking labelap5 moves the wizard to step 1 and shows the second panel.
        assertTrue(out.contains("wizardap: step 1 process") && out.contains("visible true: secondap"), out);
        out = run("click labelap4");
        // labelap4 opens a menu page and closes the wizard.
        assertTrue(out.contains("menu TV3/VDJ86RC/1307812164626595840") && out.contains("[hrdm_begindeploy] closed"), out);
    }

    @Test
    void dep7FinishClosesAndRefreshes() {
        String out = wizard("set sourcesysversion 31", "op begindeploy", "tick", "op finishdeploy");
        // Finishing refreshes the list to its 3 rows before the wizard closes.
        assertTrue(out.contains("[hrdm_implitemdeploy list] 3 rows\n[hrdm_begindeploy] closed"), out);
    }
}
