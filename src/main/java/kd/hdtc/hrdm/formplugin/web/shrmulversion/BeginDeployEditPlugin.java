/*
 * Drives a two-step deployment wizard form. The user picks a source system version, groups and a
 * business sub-area, then triggers the begindeploy operation; on success the form locks its
 * inputs, starts a progress bar and calls the deploy domain service inside a new transaction. The
 * deploy step and the progress-bar listener share progress only through one page-cache key, which
 * holds 0 while deploying and 100 once the service returns or throws. onProgress reads that value
 * to move the bar and, at 100, stops it and re-enables the finish button. beforeClosed refuses to
 * close while the cached value is below 100, and otherwise refreshes the parent list.
 */
package kd.hdtc.hrdm.formplugin.web.shrmulversion;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.shr.mulversion.IImplItemDeployDomainService;
import kd.hdtc.hrdm.common.util.TXHandleUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 首次部署入口页面插件
 *
 */
public class BeginDeployEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, ProgresssListener {

    private static final Log LOG = LogFactory.getLog(BeginDeployEditPlugin.class);

    /**
     * Deploy service resolved once per plugin instance through ServiceFactory; copyDeployData
     * hands it the whole page entity.
     */
    private final IImplItemDeployDomainService implItemDeployDomainService =
        ServiceFactory.getService(IImplItemDeployDomainService.class);

    /**
     * Page-cache key holding the deploy percentage as a decimal string; it is absent until the
     * first deploy starts, which is how beforeClosed and onProgress tell an untouched form from a
     * running one.
     */
    private static final String CACHE_KEY_DEPLOY_PROGRESS = "deployProgress";

    /**
     * 进度0
     */
    private static final int PROGRESS_INIT = 0;

    /**
     * 进度100
     */
    private static final int PROGRESS_FINISH = 100;

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The initial state hides the second wizard panel, the progress bar and its labels, and
        // disables finish, so only a started deploy reaching 100 can enable finish.
        getView().setVisible(false, "secondap");
        getView().setEnable(false, "finishdeploy");
        getView().setVisible(false, "labelap", "labelap1");
        getView().setVisible(false, "progressbarap");
        DynamicObjectCollection groupCol = (DynamicObjectCollection)getModel().getValue("group");
        // Sub-area stays disabled until at least one group is chosen, because beforeF7Select
        // filters sub-areas by the chosen groups.
        getView().setEnable(!CollectionUtils.isEmpty(groupCol), "bizsubarea");

        // 获取参数
        Object sourceSysVersionId = getView().getFormShowParameter().getCustomParam("sourcesysversion");
        // The list plugin passes this parameter only for reconfigure; when present the version is
        // preloaded and locked, when absent the user picks it freely.
        if (sourceSysVersionId != null) {
            DynamicObject sourceSysVersionObj = BusinessDataServiceHelper.loadSingle(sourceSysVersionId,
                "hrdm_sourcesysversion");
            if (sourceSysVersionObj != null) {
                getModel().setValue("sourcesysversion", sourceSysVersionObj);
                getView().updateView("sourcesysversion");
            }
            // 部署来源系统版本不可编辑
            getView().setEnable(false, "sourcesysversion");
        }
    }

    /**
     * 属性变更
     * 
     * @param args
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        String fieldName = args.getProperty().getName();
        if ("group".equals(fieldName)) {
            DynamicObjectCollection groupCol = (DynamicObjectCollection)getModel().getValue("group");
            // Clearing the groups also clears any chosen sub-area, so the sub-area cannot stay
            // selected without the group filter it was chosen under.
            if (CollectionUtils.isEmpty(groupCol)) {
                getModel().setValue("bizsubarea", null);
                getView().setEnable(false, "bizsubarea");
            } else {
                getView().setEnable(true, "bizsubarea");
            }
        }
    }

    /**
     * 注册监听事件
     *
     * @param e
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("labelap5");
        addClickListeners("labelap4");
        // The cast expects bizsubarea to be a basedata field on this form, while the progress bar
        // below is null-checked instead.
        BasedataEdit bizSubAreaEdit = (BasedataEdit)getView().getControl("bizsubarea");
        bizSubAreaEdit.addBeforeF7SelectListener(this);

        ProgressBar progressBar = (ProgressBar)getView().getControl("progressbarap");
        if (progressBar != null) {
            progressBar.addProgressListener(this);
        }
    }

    /**
     * 页面关闭前的事件
     *
     * @param e beforeClosedEvent
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        String progressStr = getView().getPageCache().get(CACHE_KEY_DEPLOY_PROGRESS);

        // No cached value means no deploy has started, so the form may close; a value such as 0
        // blocks closing with a tip until copyDeployData writes 100.
        if (!StringUtils.isEmpty(progressStr)) {
            int percent = Integer.parseInt(progressStr);
            if (percent < PROGRESS_FINISH) {
                getView()
                    .showTipNotification(ResManager.loadKDString("请等待当前业务子领域下的迁移对象部署完成。", "BeginDeployEditPlugin_0",
                        "hdtc-hrdm-formplugin", new Object[0]));
                e.setCancel(true);
                return;
            }
        }
        // 关闭刷新列表
        IFormView parentView = getView().getParentView();
        if (parentView != null) {
            parentView.invokeOperation("refresh");
            getView().sendFormAction(parentView);
        }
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
        OperationResult operationResult = args.getOperationResult();
        // Deployment starts only after the begindeploy operation itself reports success, so a
        // failed operation leaves the form editable.
        if ("begindeploy".equals(operateKey) && operationResult != null && operationResult.isSuccess()) {
            // 部署触发成功回调，开始部署，并显示进度条
            startDeployProgress();
        }

        if ("finishdeploy".equals(operateKey)) {
            // 完成按钮关闭当前页面
            getView().close();
        }
    }

    /**
     * 按钮点击事件
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        if ("labelap5".equals(source.getKey())) {
            gotoFinishStep();
        } else if ("labelap4".equals(source.getKey())) {
            openDeployPage();
        }
    }

    /**
     * 下一步
     */
    private void gotoFinishStep() {
        // Moves the wizard to step 1 in process status and swaps the first panel for the second;
        // this is reached only from the labelap5 click.
        Wizard wizard = (Wizard)getView().getControl("wizardap");
        Map<String, Object> currentStepMap = new HashMap<>();
        currentStepMap.put("currentStep", 1);
        currentStepMap.put("currentStatus", "process");
        wizard.setWizardCurrentStep(currentStepMap);
        getView().setVisible(false, "firstap");
        getView().setVisible(true, "secondap");
    }

    /**
     * 业务子领域，按已选分组过滤数据
     *
     * @param evt
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        // The Optional chain yields null for a null event or property, which skips filtering.
        String sourceName = Optional.ofNullable(evt).map(BeforeF7SelectEvent::getProperty)
            .map(it -> it.getName()).orElse(null);
        if ("bizsubarea".equals(sourceName)) {
            DynamicObjectCollection groupCol = (DynamicObjectCollection)getModel().getValue("group");
            HashSet<Long> groupIdSet = new HashSet<>();
            if (groupCol != null) {
                // Each group row is read by position 1 rather than by name, expecting a basedata
                // DynamicObject whose id is a Long; for example, rows for groups 11 and 12 give
                // the filter group in {11, 12}.
                groupCol.stream().map(gro -> gro.get(1)).map(gro -> (DynamicObject)gro)
                    .forEach(gro -> groupIdSet.add(((Long)gro.get("id"))));
            }
            // With no groups chosen the lookup opens unfiltered.
            if (CollectionUtils.isEmpty(groupIdSet)) {
                return;
            }
            ListShowParameter formShowParameter = (ListShowParameter)evt.getFormShowParameter();
            formShowParameter.getListFilterParameter().setFilter(new QFilter("group", "in", groupIdSet));
        }
    }

    /**
     * 打开部署页面
     */
    private void openDeployPage() {
        // Opens a portal menu by the fixed identifiers given, then closes this wizard; that close
        // still passes through beforeClosed, so it is blocked while a deploy is below 100.
        OpenPageUtils.openMenu(getView(), "1307812164626595840", "TV3/VDJ86RC");
        getView().close();
    }

    /**
     * 部署开始，显示进度条，并触发进度条
     */
    private void startDeployProgress() {
        // 禁用字段，开始部署
        getView().setEnable(false, "sourcesysversion", "group", "bizsubarea");
        // Inputs and finish are locked before the cache is reset, so the selection cannot change
        // mid-deploy; onProgress later re-enables group, sub-area and finish, but never the source
        // version.
        getView().setEnable(false, "finishdeploy");
        getView().setVisible(true, "progressbarap", "labelap", "labelap1");

        // Writing 0 here is what makes beforeClosed block closing until the deploy completes.
        getView().getPageCache().put(CACHE_KEY_DEPLOY_PROGRESS, String.valueOf(PROGRESS_INIT));
        ProgressBar progressBar = (ProgressBar)getView().getControl("progressbarap");
        if (progressBar != null) {
            progressBar.setPercent(PROGRESS_INIT);
            // Stopping before starting resets the bar if it is still running from an earlier
            // deploy on this form.
            progressBar.stop();
            progressBar.start();
        }
        copyDeployData();
    }

    /**
     * 迁移对象部署
     */
    private void copyDeployData() {
        DynamicObject pageData = getModel().getDataEntity(true);
        // 在新事务中部署，失败时进度置为完成，记录日志，并在前端提示
        try {
            // On success the cache becomes 100 inside the same callback, only after deployTemplate
            // returns.
            TXHandleUtils.execNewTrans(() -> {
                this.implItemDeployDomainService.deployTemplate(pageData);
                getView().getPageCache().put(CACHE_KEY_DEPLOY_PROGRESS, String.valueOf(PROGRESS_FINISH));
            });
        } catch (Exception e) {
            // 失败时进度也置为100
            LOG.error("ImplItem Deploy Error", e);
            // Failure also writes 100, so the bar completes, finish is enabled and the form can
            // close; the error is logged and shown as a notification, not rethrown.
            getView().getPageCache().put(CACHE_KEY_DEPLOY_PROGRESS, String.valueOf(PROGRESS_FINISH));
            getView().showErrorNotification(ResManager.loadKDString("迁移对象部署遇到错误，请查看后台日志分析。", "BeginDeployEditPlugin_1",
                "hdtc-hrdm-formplugin", new Object[0]));
        }
    }

    /**
     * 进度条监听事件
     *
     * @param evt
     */
    @Override
    public void onProgress(ProgressEvent evt) {
        // 根据缓存中的进度，决定界面显示的进度
        String progressStr = getView().getPageCache().get(CACHE_KEY_DEPLOY_PROGRESS);
        // A missing value reads as 0; for example, a cached "100" sets the bar and label to 100
        // and enters the completion branch.
        int percent = StringUtils.isEmpty(progressStr) ? PROGRESS_INIT : Integer.parseInt(progressStr);
        evt.setProgress(percent);
        Label progressLabel = (Label)getView().getControl("labelap");
        if (progressLabel != null) {
            progressLabel.setText(percent + "");
        }
        // Using >= rather than == also treats any value above 100 as complete.
        if (percent >= PROGRESS_FINISH) {
            // 完成，启用必要的按钮
            ProgressBar progressBar = (ProgressBar)getView().getControl("progressbarap");
            if (progressBar != null) {
                progressBar.stop();
            }
            // Finish, group and sub-area are re-enabled, while the source version stays locked
            // from startDeployProgress or from the reconfigure preload.
            getView().setEnable(true, "finishdeploy");
            getView().setEnable(true, "group", "bizsubarea");
        }
    }
}
