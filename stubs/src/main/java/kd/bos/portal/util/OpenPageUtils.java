// Stand-in for the portal page opener (host platform API): opens an app's page or menu as a form.
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import standin.FormView;
import standin.Meta;

public class OpenPageUtils {
    /** Opens the app's page (page id = app id + main page id) holding the app's tabs. */
    public static void openAppAndPage(String appId, String pageId, Map<String, Object> params, IFormView view) {
        String appPageId = appId + view.getMainView().getPageId();
        FormView app = FormView.find(appPageId);
        if (app == null) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId(appId);
            p.setPageId(appPageId);
            p.setAppId(appId);
            p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            params.forEach((k, v) -> {
                if (!(v instanceof IFormView)) {
                    p.setCustomParam(k, v);
                }
            });
            app = FormView.open(p, FormView.main());
        }
        app.activate();
        if (app.getControl("_submaintab_") == null) {
            Tab tab = new Tab();
            tab.setKey("_submaintab_");
            tab.setView(app);
            app.putControl(tab);
        }
    }

    public static void openMenu(IFormView view, String menuId, String appId) { openMenu(view, menuId, appId, null); }

    /** Logs the menu and opens its form when the parameters name a known one (formId). */
    public static void openMenu(IFormView view, String menuId, String appId, Map<String, Object> params) {
        ((FormView) view).log("menu " + appId + "/" + menuId + (params == null ? "" : " " + params));
        Object formId = params == null ? null : params.get("formId");
        if (formId != null && Meta.exists(formId.toString())) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId(formId.toString());
            p.setAppId(appId);
            p.getCustomParams().putAll(params);
            p.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            view.showForm(p);
        }
    }
}
