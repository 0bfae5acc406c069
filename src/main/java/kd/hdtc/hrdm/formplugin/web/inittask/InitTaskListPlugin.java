/*
 * Drives the migration task list. Users who are not super users see only tasks where they are task
 * leader or processing person. Hyperlinks open a task's detail tab or its batch progress dialog,
 * and status operations reload the list. For setting the leader or processing person, the domain
 * service reports which selected tasks fail the current-user check. If none fail, the user chooser
 * opens directly; if some fail, their messages are cached under "operationresult" and a
 * confirmation dialog carries on with the rest; if all fail, only a tip appears. The chooser's
 * close callback clears that cache entry and refreshes the list.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.DataEntitySerializer;
import kd.bos.dataentity.serialization.DataEntitySerializerOption;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hdtc.hrdbs.common.util.StringUtils;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * 迁移任务列表的表单插件编写类
 * 迁移任务列表
 * 展示当前登录用户可查看的任务数据
 */
public final class InitTaskListPlugin extends HRDataBaseList {
    /**
     * Service fetched once per plugin instance; it loads single tasks and checks the leader and
     * processing person of the selected tasks.
     */
    IInitTaskDomainService initTaskDomainService = ServiceFactory.getService(IInitTaskDomainService.class);

    /**
     * 打开人员多选选择器页面
     *
     * @param pluginClassName 回调插件类名
     * @param view            视图
     * @param selectRowIds    已选择任务ID
     * @param operate         当前操作标识
     */
    public static void openMultiSelectUserF7Page(String pluginClassName, IFormView view, List<Long> selectRowIds, String operate) {
        // Static so the confirmation dialog's plugin can also open the chooser; the callback is
        // bound by class name, so that class's closedCallBack receives the close.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrdm_chooseuser");
        Map<String, Object> customParams = new HashMap<>(2);
        // 选择框选择的参数
        customParams.put("operate", operate);
        // Task ids are passed as a JSON string, e.g. [101,102], not as a list, so the chooser has
        // to parse them back.
        customParams.put("taskids", SerializationUtils.toJsonString(selectRowIds));
        showParameter.setCustomParams(customParams);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // This action id must match the one tested in closedCallBack, or the cache cleanup and
        // list refresh there never run.
        showParameter.setCloseCallBack(new CloseCallBack(pluginClassName, "setTaskLeaderOrProcessPerson"));
        view.showForm(showParameter);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        long currUserId = RequestContext.get().getCurrUserId();
        // A super user gets no extra filter; for anyone else the OR condition on the two
        // multi-valued user fields shows a task if the user is in either field.
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
        //系统不是管理员才加权限过滤
        if(!superUser){
            // 只有[任务负责人]或[任务处理人]包含当前用户 的数据
            QFilter qFilter = new QFilter("taskleader.fbasedataid_id", "=", currUserId)
                    .or("taskprocessperson.fbasedataid_id", "=", currUserId);
            event.getCustomQFilters().add(qFilter);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancels the platform's default hyperlink handling so only the pages chosen below open.
        args.setCancel(true);
        // 获取焦点行 任务ID
        long pkId = (long) ((BillList) args.getHyperLinkClickEvent().getSource()).getFocusRowPkId();
        // Reloads the task so a row deleted since the list was loaded is caught before any page
        // opens.
        DynamicObject taskDyn = initTaskDomainService.getTask(pkId);
        if (Objects.isNull(taskDyn)) {
            getView().showErrorNotification(ResManager.loadKDString("当前任务已从数据库中删除，请刷新页面。", "InitTaskListPlugin_0",
                    "hdtc-hrdm-formplugin",
                    new Object[0]));
            return;
        }
        // A task whose linked migration object (implitemrel) no longer loads is also rejected
        // before either page opens.
        if (taskDyn.getDynamicObject("implitemrel") == null) {
            getView().showErrorNotification(ResManager.loadKDString("当前任务关联迁移对象已在数据库中删除，无法执行操作。", "InitTaskListPlugin_1",
                    "hdtc-hrdm-formplugin",
                    new Object[0]));
            return;
        }
        //任务编号打开任务详情页面
        String fieldName = args.getFieldName();
        if (StringUtils.equals(fieldName, "number")) {
            // Passes the row's name so showTaskPage need not load the task again; a null parent
            // makes the list's own page id key the session record.
            showTaskPage(getView(), pkId, taskDyn.getString("name"), null);
        } else if (StringUtils.equals(fieldName, "taskbatchnumber")) {
            //批次编号，增加批次进度查询功能
            showTaskBatchProgressPage(getView(), taskDyn.getString("taskbatchnumber"));
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 刷新列表页
        String operateKey = args.getOperateKey();
        // These operations change task status, so the list is reloaded and the selection cleared.
        if (HRStringUtils.equalsAny(operateKey, "markfinish", "markmigrate", "suspend", "continue")) {
            refreshListData();
        }

        // 判断当前登录用户是否包含在[任务负责人]|[任务处理人]中
        // 进行提示或用户选择
        if (HRStringUtils.equalsAny(operateKey, "settaskleader", "settaskprocessperson")) {
            // Primary keys are cast to Long; the same ids go to the check and then to the chooser
            // or the confirmation page.
            List<Long> selectRowIds = getSelectedRows().stream().map(row -> (Long) row.getPrimaryKeyValue())
                    .collect(Collectors.toList());
            // Returns the selected tasks that fail the current-user check; an empty list means
            // every selected task passes.
            List<DynamicObject> failDys = initTaskDomainService.checkTaskLeaderAndProcessPerson(selectRowIds, operateKey);
            if (failDys.isEmpty()) {
                //任务负责人或任务处理人包含系统当前登录用户，直接显示人员选择页面
                openMultiSelectUserF7Page(getClass().getName(), getView(), selectRowIds, operateKey);
            } else {
                // Example: 5 selected with 2 failing opens the confirmation page, which lists the
                // 2 and passes on the other 3; 5 selected with 5 failing leaves nothing to edit,
                // so only the tip is shown.
                if (selectRowIds.size() > failDys.size()) {
                    openEnsurePage(getView(), selectRowIds, failDys, operateKey);
                } else {
                    getView().showTipNotification(ResManager.loadKDString("任务负责人不包含系统当前登录用户，无法设置任务负责人，请选择任职负责人包含系统当前登录用户的数据。", "InitTaskListPlugin_3",
                            "hdtc-hrdm-formplugin",
                            new Object[0]));
                }
            }
        }
    }

    /**
     * 刷新列表数据
     */
    private void refreshListData() {
        // Clears the selection before reloading so no row stays selected after its data changed.
        BillList billlistap = getView().getControl("billlistap");
        if (billlistap != null) {
            billlistap.clearSelection();
            billlistap.refresh();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the chooser's close removes the failure messages cached by setFailMessageToCache,
        // so they do not stay in the page cache after that round.
        if (HRStringUtils.equals(actionId, "setTaskLeaderOrProcessPerson")) {
            IPageCache pageCache = getView().getService(IPageCache.class);
            pageCache.remove("operationresult");
            refreshListData();
        }
    }

    /**
     * 打开确认页
     *
     * @param view         视图
     * @param selectRowIds 已选行id
     * @param failDys      失败数据
     * @param operateKey   操作标识
     */
    private void openEnsurePage(IFormView view, List<Long> selectRowIds, List<DynamicObject> failDys, String operateKey) {
        // Maps each failing task's id to its number; the merge function keeps the first entry if
        // the service returns the same task twice.
        Map<Long, String> failIdMap = failDys.stream()
                .collect(
                        Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("number"),
                                (d1, d2) -> d1));

        List<String> failMsgs = failIdMap.values().stream()
                .map(failName -> ResManager.loadKDString("%1$s：任务负责人不包含系统当前登录用户，无法设置任务负责人，将被移除。", "InitTaskListPlugin_2",
                        "hdtc-hrdm-formplugin",
                        new Object[] {failName}))
                .collect(Collectors.toList());
        // 失败消息放入缓存
        setFailMessageToCache(failMsgs);
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrdm_opensure");
        // 选择框选择的参数
        Map<String, Object> customParams = new HashMap<>(8);
        customParams.put("operate", operateKey);
        // Keeps only the selected ids that are not in the failing map; these are what the
        // confirmation page hands to the chooser.
        List<Long> successRowIds = selectRowIds.stream().filter(selectRowId -> failIdMap.get(selectRowId) == null)
                .collect(Collectors.toList());
        customParams.put("successTaskIds", successRowIds);
        // hasMore is true only when there are more than five failures; the message list itself is
        // shortened afterwards.
        customParams.put("hasMore", failMsgs.size() > 5);
        if (failMsgs.size() > 5) {
            failMsgs = new ArrayList<>(failMsgs.subList(0, 4));
        }
        customParams.put("errorMsg", failMsgs);
        showParameter.setCustomParams(customParams);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * 将失败消息设置到缓存
     *
     * @param failList 失败列表
     */
    private void setFailMessageToCache(List<String> failList) {
        // Complex properties are included so the nested error-info list becomes part of the
        // serialized string.
        DataEntitySerializerOption option = new DataEntitySerializerOption();
        option.setIncludeComplexProperty(true);
        OperationResult operationResult = new OperationResult();
        // Messages are added straight into the list the result returns, each one marked at Error
        // level.
        List<OperateErrorInfo> allErrorInfo = operationResult.getAllErrorInfo();
        for (String message : failList) {
            OperateErrorInfo errorInfo = new OperateErrorInfo();
            errorInfo.setMessage(message);
            errorInfo.setErrorLevel(String.valueOf(ErrorLevel.Error));
            allErrorInfo.add(errorInfo);
        }
        String serialResult = DataEntitySerializer.serializerToString(operationResult, option);
        IPageCache pageCache = getView().getService(IPageCache.class);
        // Stored in this list page's cache under the key that closedCallBack removes.
        pageCache.put("operationresult", serialResult);
    }

    /**
     * 迁移任务，页面跳转
     * 根据当前页面（或父级页面）id与任务id记录已打开的详情页面：
     * 1. 如果之前已打开过且页面仍存在，则刷新并跳转过去
     * 2. 否则以新页签打开任务详情页面
     *
     * @param view       视图
     * @param pkId       编辑任务id
     * @param taskName   任务名称
     * @param parentView 父级视图
     * @return 详情页面id
     */
    public String showTaskPage(IFormView view, long pkId, String taskName, IFormView parentView) {
        FormShowParameter showParameter = null;
        // The session maps "<owner page id><task id>" to the detail page id, e.g. owner page "abc"
        // and task 101 give key "abc101"; a parent view, when given, replaces the list view as
        // owner.
        String pageId = SessionManager.getCurrent().get(view.getPageId() + pkId);
        if (parentView != null) {
            pageId = SessionManager.getCurrent().get(parentView.getPageId() + pkId);
        }
        // A new page is built when nothing was recorded or the recorded page is no longer held in
        // the session.
        if (HRStringUtils.isEmpty(pageId) || SessionManager.getCurrent().getView(pageId) == null) {
            showParameter = new FormShowParameter();
            if (parentView != null) {
                showParameter.setParentPageId(parentView.getPageId());
            }
            showParameter.setFormId("hrdm_inittaskform");
            showParameter.setCustomParam("id", pkId);
            if (HRStringUtils.isNotEmpty(taskName)) {
                showParameter.setCaption(taskName);
            } else {
                // Without a caption the task is loaded again just to read its name.
                DynamicObject task = initTaskDomainService.getTask(pkId);
                showParameter.setCaption(task.getString("name"));
            }
            String curPageId;
            if (parentView == null) {
                curPageId = view.getPageId();
            } else {
                curPageId = parentView.getPageId();
            }
            // Records the new page id under the same key read above, so the next click on this
            // task finds and reuses the tab.
            SessionManager.getCurrent().put(curPageId + pkId, showParameter.getPageId());
        } else {
            showParameter = SessionManager.getCurrent().getFormShowParameter(pageId);
            IFormView targetView = SessionManager.getCurrent().getView(pageId);

            if (Objects.nonNull(targetView)) {
                // For a page that is still open, RepeatOpening is set and a refresh runs before
                // the tab is shown again, and the pending actions are sent to it.
                targetView.getFormShowParameter().setCustomParam("RepeatOpening", Boolean.TRUE);
                targetView.invokeOperation("refresh");
                view.sendFormAction(targetView);
            }
        }
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
        // Returns the page id of the new or the reused detail page.
        return showParameter.getPageId();
    }

    /**
     * 任务批次编号点击查看 批次执行进度
     *
     * @param view             视图
     * @param taskBatchNumber  任务批次号
     */
    private void showTaskBatchProgressPage(IFormView view, String taskBatchNumber) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hrdm_inittaskform");
        // The batch number reaches the progress dialog as the custom parameter taskbatchnumber.
        showParameter.setCustomParam("taskbatchnumber", taskBatchNumber);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setFormId("hrdm_taskbatchprogress");
        view.showForm(showParameter);
    }
}
