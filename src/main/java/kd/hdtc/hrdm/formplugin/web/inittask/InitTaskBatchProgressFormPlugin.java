/*
 * Shows the progress of one task batch, identified by the custom parameter "taskbatchnumber". The
 * page registers itself as a listener on the progress bar and starts it after binding. On each
 * onProgress tick it works out a completion percent from task statuses and outstanding
 * execution-detail rows. It keeps the previous percent in the page cache under "cache_percent" and
 * rebuilds the task grid through loadTaskList only when the percent changes. The label and the bar
 * are updated on every tick.
 */
package kd.hdtc.hrdm.formplugin.web.inittask;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hdtc.hrdbs.common.util.CollectionUtils;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.inittask.IInitTaskDomainService;
import kd.hdtc.hrdm.business.domain.inittask.ITaskExecInfoDetailDomainService;
import kd.hdtc.hrdm.common.constants.TaskExecInfoDetailConstants;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 初始化任务批次执行进度页面
 */
public final class InitTaskBatchProgressFormPlugin extends HRDataBaseEdit implements ProgresssListener {

    private final IInitTaskDomainService initTaskDomainService =
        ServiceFactory.getService(IInitTaskDomainService.class);

    private final ITaskExecInfoDetailDomainService taskExecInfoDetailDomainService =
        ServiceFactory.getService(ITaskExecInfoDetailDomainService.class);

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        ProgressBar progressBar = getView().getControl("progressbarap");
        // The listener is attached only when the form contains the bar; afterBindData, however,
        // calls start on it without checking.
        if (progressBar != null) {
            progressBar.addProgressListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        ProgressBar progressBar = getView().getControl("progressbarap");
        // Starting the bar makes the platform call onProgress periodically; the grid is filled
        // once here so it shows data before the first tick.
        progressBar.start();
        loadTaskList();
    }

    public void onProgress(ProgressEvent evt) {
        String batchNumber = (String)getView().getFormShowParameter().getCustomParam("taskbatchnumber");
        DynamicObject[] tasks = initTaskDomainService.getTasks("id,name,number,taskstatus",
            new QFilter("taskbatchnumber", "=", batchNumber).toArray());

        // Every task whose status is not "C" is treated as unfinished; if all tasks are "C", the
        // percent stays at 100.
        List<Long> notFinishedTaskIds =
            Arrays.stream(tasks).filter(task -> !task.getString("taskstatus").equals("C"))
                .map(task -> task.getLong("id")).collect(Collectors.toList());
        // 默认值为完成100%
        int percent = 100;

        if (CollectionUtils.isNotEmpty(notFinishedTaskIds)) {

            // Outstanding work means detail rows of unfinished tasks whose operation is in
            // AUTO_TASK_OPERATIONS and whose execstatus is "0", "1" or "3".
            ArrayList<String> detailStatus = Lists.newArrayList("0", "1", "3");

            QFilter detailQFilter = new QFilter("inittask", "in", notFinishedTaskIds)
                .and("operation", "in", TaskExecInfoDetailConstants.AUTO_TASK_OPERATIONS)
                .and("execstatus", "in", detailStatus);
            // Each task is assumed to have three automatic detail rows, and every row not found
            // outstanding counts as done. For example, 4 tasks give 12 rows; with 3 outstanding, 9
            // * 100 / 12 = 75. Integer division truncates, so 11 of 12 gives 91.
            DynamicObject[] details = taskExecInfoDetailDomainService.query(
                "id,execstatus,begindate,enddate,errormsg,errormsg_tag,operation,inittask", detailQFilter.toArray());
            // 总单据任务行数（总共基准的单据数*3个操作）
            int allDetailsNumber = tasks.length * 3;
            // 比对单据任务行数和未完成的单据任务行数
            int succeedNumber = allDetailsNumber - details.length;
            // 计算已经完成的百分比
            percent = succeedNumber * 100 / allDetailsNumber;
        }
        String cachePercent = getView().getPageCache().get("cache_percent");
        // On the first tick nothing is cached yet, so the previous value is taken as 0 and any
        // non-zero percent reloads the grid.
        int progress = StringUtils.isNotEmpty(cachePercent) ? Integer.parseInt(cachePercent) : 0;
        getView().getPageCache().put("cache_percent", String.valueOf(percent));
        // The grid is rebuilt only when the percent moves, which avoids reloading all tasks on
        // every tick.
        if (progress != percent) {
            loadTaskList();
        }
        Label cachePercentLabel = getView().getControl("percent");
        // The label and the bar show the same value computed above.
        cachePercentLabel.setText(String.valueOf(percent));
        // 设置已完成的百分比
        evt.setProgress(percent);
    }

    /**
     * 加载任务列表
     */
    private void loadTaskList() {
        // Uses the same batch filter as onProgress, so the grid and the percent describe the same
        // tasks.
        QFilter qFilter = new QFilter("taskbatchnumber", "=",
            getView().getFormShowParameter().getCustomParam("taskbatchnumber"));
        DynamicObject[] tasks = initTaskDomainService.getTasks(
            "id,"
                + "name,"
                + "number,"
                + "implitemrel,"
                + "pretask,"
                + "taskstatus,"
                + "taskbatchnumber,"
                + "taskendtime,"
                + "modifytime,"
                + "modifier,"
                + "diresultnumber,"
                + "tasktype",
            qFilter.toArray());
        List<DynamicObject> taskList = Arrays.stream(tasks)
                // 先按照实施项的实施顺序(index)排序，再按照任务编码排序
            .sorted((task1, task2) -> {
                String implItemIndexProp = "implitemrel.index";
                // The implementation-item index is compared as a number, with the task number
                // breaking ties, so 9 comes before 10.
                int compare = Integer.compare(task1.getInt(implItemIndexProp), task2.getInt(implItemIndexProp));
                if (0 == compare) {
                    compare = task1.getString("number").compareTo(task2.getString("number"));
                }
                return compare;
            })
            .collect(Collectors.toList());

        Set<String> statusSet =
            taskList.stream().map(task -> task.getString("taskstatus")).collect(Collectors.toSet());

        // The suspend notice is visible only while at least one task in the batch has status "D".
        getView().setVisible(statusSet.contains("D"), "labelsuspend");

        // Old rows are cleared first, so an empty batch leaves an empty grid.
        getModel().deleteEntryData("entryentity");
        if (CollectionUtils.isEmpty(taskList)) {
            return;
        }
        // Creates all rows in one call, then fills them by index so that row order follows the
        // sorted task list.
        getModel().batchCreateNewEntryRow("entryentity", taskList.size());
        for (int index = 0; index < taskList.size(); index++) {
            DynamicObject task = taskList.get(index);
            getModel().setValue("number", task.getString("number"), index);
            getModel().setValue("taskname", task.getString("name"), index);
            getModel().setValue("taskbatchnumber", task.getString("taskbatchnumber"), index);
            getModel().setValue("pretask", task.get("pretask"), index);
            getModel().setValue("taskstatus", task.getString("taskstatus"), index);
        }
        // Refreshes the entry grid on the client after its values have been set.
        getView().updateView("entryentity");
    }
}
