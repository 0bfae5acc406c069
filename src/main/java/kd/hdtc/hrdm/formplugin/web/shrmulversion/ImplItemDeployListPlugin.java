/*
 * Lists deploy records and opens the deploy wizard form as a modal dialog. The begindeploy and
 * reconfigure buttons are shown mutually exclusively, depending on whether any deploy record
 * exists. Reconfigure preloads the source system version from the first existing record. The close
 * callback rechecks existence, so the buttons switch once a first deploy has been made.
 */
package kd.hdtc.hrdm.formplugin.web.shrmulversion;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.shr.mulversion.IImplItemDeployDomainService;
import kd.hdtc.hrdm.business.domain.shr.mulversion.entity.IImplItemDeployEntityService;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 迁移对象列表插件
 *
 */
public class ImplItemDeployListPlugin extends HRDataBaseList {

    /**
     * Action id that ties the wizard's close callback back to closedCallBack; the same constant is
     * used in both places.
     */
    private static final String CALLBACK_BEGIN_DEPLOY = "beginDeployClose";

    private final IImplItemDeployDomainService implItemDeployDomainService =
        ServiceFactory.getService(IImplItemDeployDomainService.class);

    private final IImplItemDeployEntityService implItemDeployEntityService =
        ServiceFactory.getService(IImplItemDeployEntityService.class);

    /**
     * 刷新显示部署页面按钮
     *
     * @param args
     */
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // Button visibility is set when the filter container initialises, and again after the
        // wizard closes.
        refreshDeployButtonVisible();
    }

    /**
     * 操作后事件
     *
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("begindeploy".equals(operateKey)) {
            openBeginDeployPage(null);
        } else if ("reconfigure".equals(operateKey)) {
            // 重新部署数据，默认带出现有部署的来源系统版本
            DynamicObject[] records =
                this.implItemDeployEntityService.queryAllImplItemDeploy("id,sourcesysversion");
            Object sourceSysVersionId = null;
            // Only the first returned record's version is used; with no records, or a record
            // without a version, the wizard opens with the version field editable.
            if (records != null && records.length > 0) {
                DynamicObject sourceSysVersion = records[0].getDynamicObject("sourcesysversion");
                if (sourceSysVersion != null) {
                    sourceSysVersionId = sourceSysVersion.getPkValue();
                }
            }
            openBeginDeployPage(sourceSysVersionId);
        }
    }

    /**
     * 根据部署情况刷新显示部署页面按钮
     */
    private void refreshDeployButtonVisible() {
        // Exactly one of the two buttons is visible: existing data hides begindeploy and shows
        // reconfigure, and no data does the opposite.
        boolean hasData = this.implItemDeployDomainService.existImplItemDeploy();
        // 无数据时显示 首次部署按钮
        getView().setVisible(!hasData, "begindeploy");
        // 有数据时显示 重新部署按钮
        getView().setVisible(hasData, "reconfigure");
    }

    /**
     * 打开首次部署页面。有参数时带出来源系统版本
     */
    private void openBeginDeployPage(Object sourceSysVersionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hrdm_begindeploy");
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The close callback lets the list refresh its buttons after the wizard closes.
        parameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_BEGIN_DEPLOY));
        if (sourceSysVersionId != null) {
            // Only a non-null id is passed, and BeginDeployEditPlugin reads it as sourcesysversion
            // to preload and lock the field.
            parameter.getCustomParams().put("sourcesysversion", sourceSysVersionId);
        }
        getView().showForm(parameter);
    }

    /**
     * 关闭窗口的回调事件
     *
     * @param event 系统关闭事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // Close callbacks with other action ids are ignored here.
        if (CALLBACK_BEGIN_DEPLOY.equals(event.getActionId())) {
            refreshDeployButtonVisible();
        }
    }
}
