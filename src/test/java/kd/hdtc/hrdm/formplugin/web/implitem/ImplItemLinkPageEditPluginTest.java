/*
 * Jobs LINK-1..5 (the data-check page tile of hrdm_implitem) and OPEN-1..3 (OpenPageService).
 */
package kd.hdtc.hrdm.formplugin.web.implitem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.HostTestBase;
import standin.Store;

/**
 * Checks the tile on hrdm_implitem that holds a check-page address: how it is shown, how it is
 * picked, saved and cleared, and where a click on it leads. open reloads the items and opens one
 * by id. PICK opens the link chooser, and a following return line hands back its choice. The
 * stored checkpageaddr is JSON with a key and a value, and the value differs for a menu and for a
 * URL.
 */
class ImplItemLinkPageEditPluginTest extends HostTestBase {

    /**
     * Clicking this control opens the bos_quicklaunchconfig chooser as a modal.
     */
    private static final String PICK = "click checkvectorap";

    private static String open(long pk) {
        return run("load " + DATA + "implitem.json", "open hrdm_implitem " + pk);
    }

    @Test
    void link1MenuTileWithDeleteIcon() {
        String out = open(62);
        // Item 62 shows its named tile with a delete icon; item 61 has neither the icon nor the
        // named tile, only the default image.
        assertTrue(out.contains("\"key\":\"iconap_del\"") && out.contains("\"name\":\"人员检查\",\"imageKey\":\"/icons/check.png\""), out);
        out = open(61);
        assertTrue(!out.contains("iconap_del") && out.contains("\"imageKey\":\"/l.png\""), out);
    }

    @Test
    void link2ScopeLockedWhenEditing() {
        String out = open(62);
        // In edit mode, the scope fields on row 0 are locked.
        assertTrue(out.contains("group: enable false rows [0]") && out.contains("bizsubarea: enable false rows [0]")
            && out.contains("entityobjscope: enable false rows [0]"), out);
    }

    @Test
    void link3PickedLinkReplacesTile() {
        // A returned URL replaces the tile; the link title is saved as the key.
        String out = open(62) + run(PICK, "return [{\"cache_linkUrl\":\"http://a/b\",\"cache_linkTitle\":\"检查\",\"cache_linkIcon\":\"/c.png\"}]", "op save");
        assertTrue(out.contains("[bos_quicklaunchconfig] open Modal") && out.contains("controls deleted iflexpanel"), out);
        assertEquals("{\"value\":\"{\\\"imgUrl\\\":\\\"/c.png\\\",\\\"pageUrl\\\":\\\"HTTP://A/B\\\"}\",\"key\":\"检查\"}",
            Store.load("hrdm_implitem", 62L).getString("checkpageaddr"));
        run(PICK, "return [{\"cache_sel_appId\":\"hrpi\",\"cache_sel_menuId\":\"m1\"}]");
        // A menu pick is stored with the app id as key and the menu id as value.
        assertTrue(run("show").contains("checkpageaddr={\"value\":\"m1\",\"key\":\"hrpi\"}"));
    }

    @Test
    void link4Open3TileOpensMenu() {
        String out = open(62) + run("click iconap");
        // Item 62's tile opens menu m1 of app hrpi, which shows hrdm_sourcesysversion.
        assertTrue(out.contains("menu hrpi/m1 {formId=hrdm_sourcesysversion}") && out.contains("[hrdm_sourcesysversion] open"), out);
    }

    @Test
    void link5DeleteIconClearsAddress() {
        String out = open(62) + run("click iconap_del", "show");
        // The delete icon removes the panel and clears the address.
        assertTrue(out.contains("controls deleted iflexpanel") && out.contains("checkpageaddr=,"), out);
    }

    @Test
    void open1ListOpensInItsAppOnce() {
        open(63);
        // A list URL that names app hrpi opens that app first and then the list.
        run(PICK, "return [{\"cache_linkUrl\":\"http://${current_env.}/?type=list&billformid=hrdm_sourcesysversion"
            + "&formid=bos_list&app=hrpi\",\"cache_linkTitle\":\"版本\"}]");
        String out = run("click iconap");
        assertTrue(out.contains("[hrpi] open") && out.contains("[hrdm_sourcesysversion list] caption 来源系统版本"), out);
        out = run("focus hrdm_implitem", "click iconap");
        // A second click activates the tab already open instead of opening the list again.
        assertTrue(out.contains("_submaintab_: active hrdm_inithrdm_sourcesysversionbos_list") && !out.contains("list] open"), out);
        // A list URL without an app opens in hrdm.
        run("focus hrdm_implitem", PICK, "return [{\"cache_linkUrl\":\"http://${current_env.}/index.html?type=list&formid=bos_list"
            + "&billformid=hrdm_inittask\",\"cache_linkTitle\":\"任务\"}]");
        out = run("click iconap");
        assertTrue(out.contains("[hrdm] open") && out.contains("[hrdm_inittask list] caption 迁移任务"), out);
    }

    @Test
    void open2ContextUrlRewritten() {
        // Item 61's address is rewritten against the context URL, here localhost:8080.
        assertTrue((open(61) + run("click iconap")).contains("url: http://localhost:8080//x?y=1"));
    }
}
