/*
 * Shows a long text as a numbered HTML list in a rich text editor. afterCreateNewData reads
 * "largeTextValue" and "scene" from the show parameters and splits the text into trimmed items,
 * dropping empty ones. It escapes each item and wraps it in li tags inside a decimal ul.
 */
package kd.hdtc.hrdm.formplugin.web.commmodule;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.RichTextEditor;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRStringUtils;

/**
* @description 查看大文本信息插件
* <p>
* hdtc/kd.hdtc.hrdm.formplugin.web.commmodule.LargeMsgEditPlugin
 */
public final class LargeMsgEditPlugin extends AbstractFormPlugin {

    /** 富文本控件标识 */
    private static final String TEXT_AREA_FIELDKEY = "richtexteditorap";

    @Override
    public void afterCreateNewData(EventObject event) {
        RichTextEditor edit = (RichTextEditor) this.getView().getControl(TEXT_AREA_FIELDKEY);
        String context = (String) this.getView().getFormShowParameter().getCustomParams().get("largeTextValue");
        String scene = (String) this.getView().getFormShowParameter().getCustomParams().get("scene");
        final List<String> list;
        final String endRegex;
        // Scene "0" splits on semicolons, and any other value splits on line breaks. Example: "a;
        // b;;c" with scene "0" gives the items a, b and c.
        if (HRStringUtils.equals(scene, "0")) {
            endRegex = ";";
            list = Splitter.on(endRegex).trimResults().splitToList(context);
        } else {
            endRegex = "\n";
            list = Splitter.on(endRegex).trimResults().splitToList(context);
        }
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (HRStringUtils.isNotEmpty(list.get(i))) {
                sb.append("<li>").append(escapeHtml(list.get(i)))
                .append("</li>");
            }
        }
        sb.insert(0, "<ul style='font-size: 14px;list-style-type: decimal;'>");
        sb.append("</ul>");
        edit.setText(sb.toString());
    }

    /** 转义HTML特殊字符，使文本按原样显示 */
    private static String escapeHtml(String text) {
        // Ampersand is replaced first so the entities added by later replacements are not escaped
        // again; "<b>" becomes "&lt;b&gt;".
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
}
