/*
 * Jobs LMSG-1 and FU-1: a long error text opened from a list row, shown as an escaped numbered list.
 */
package kd.hdtc.hrdm.formplugin.web.commmodule;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.hdtc.hrdm.HostTestBase;

class LargeMsgEditPluginTest extends HostTestBase {

    @Test
    void lmsg1Fu1TagTextAsNumberedList() {
        String out = run("load " + DATA + "implitem.json", "list hrdm_asynchtask_midlayout", "hyperlink errormsg 0");
        assertTrue(out.contains("[hrdm_largemsg] caption 错误信息"), out);
        assertTrue(out.contains("richtexteditorap: html <ul style='font-size: 14px;list-style-type: decimal;'><li>第一</li>"
            + "<li>&lt;b&gt;二&lt;/b&gt;</li><li>三</li></ul>"), out);
    }
}
