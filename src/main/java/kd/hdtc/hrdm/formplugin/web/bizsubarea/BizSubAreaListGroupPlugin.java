/*
 * Group tree plugin for the business sub-area list. On initialize it flags the form through the
 * isGroup custom parameter and hides the new, edit and delete buttons and both contain options.
 */
package kd.hdtc.hrdm.formplugin.web.bizsubarea;

import kd.bos.form.plugin.TemplateGroupBaseDataPlugin;

public final class BizSubAreaListGroupPlugin extends TemplateGroupBaseDataPlugin {

    @Override
    public void initialize() {
        super.initialize();
        this.getView().getFormShowParameter().setCustomParam("isGroup", true);
        // 不显示新增等按钮
        this.getView().setVisible(false, new String[]{"btnnew",
                "btnedit", "btndel", "iscontainnow", "iscontainlower"});
    }


}
