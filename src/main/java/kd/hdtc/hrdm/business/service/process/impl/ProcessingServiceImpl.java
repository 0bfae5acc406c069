/*
 * Progress of a task's operation, read afresh on every poll. Detail A (scheme or import) counts as
 * one unit that is done when the detail finishes. B, C and D read the newest run of the detail in
 * hrdm_exectask: the total task holds the row count, its done or skipped children the rows done.
 */
package kd.hdtc.hrdm.business.service.process.impl;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdm.business.service.process.IProcessingService;
import kd.hdtc.hrdm.common.bean.vo.TaskProcessingVO;
import kd.hdtc.hrdm.common.constants.TaskExecInfoDetailConstants;

/**
 * 任务进度服务实现
 */
public class ProcessingServiceImpl implements IProcessingService {

    @Override
    public TaskProcessingVO get(long taskId, DynamicObject execInfoDetail) {
        DynamicObject detail = BusinessDataServiceHelper.loadSingle(execInfoDetail.getLong("id"), "hrdm_taskexecinfodetail");
        String operation = detail.getString("operation");
        boolean done = "2".equals(detail.getString("execstatus"));
        long total = 1;
        long finished = done ? 1 : 0;
        if (!"A".equals(operation)) {
            DynamicObject run = Arrays.stream(BusinessDataServiceHelper.load("hrdm_exectask", "id,count,taskstarttime",
                new QFilter("taskexecdetailid", "=", detail.getLong("id")).and("pid", "=", 0L).toArray()))
                .max(Comparator.comparing(row -> row.getDate("taskstarttime"),
                    Comparator.nullsFirst(Comparator.<Date>naturalOrder())))
                .orElse(null);
            total = run == null ? 0 : run.getLong("count");
            finished = done ? total : run == null ? 0 : Arrays.stream(BusinessDataServiceHelper.load("hrdm_exectask",
                "id,count", new QFilter("pid", "=", run.getLong("id")).and("taskstatus", "in", Arrays.asList("C", "E")).toArray()))
                .mapToLong(child -> child.getLong("count")).sum();
        }
        TaskProcessingVO vo = new TaskProcessingVO();
        vo.setOperateEnum(TaskExecInfoDetailConstants.OPERATION_ENUM_MAP.get(operation));
        vo.setTotalCount(total);
        vo.setFinishCount(finished);
        vo.setPercent(done ? 100 : total == 0 ? 0 : (int)Math.min(99, finished * 100 / total));
        return vo;
    }

    @Override
    public void clearCache(DynamicObject task) {
        // Every poll reads the store afresh, so nothing is kept per task.
    }
}
