/*
 * Async tasks: saved as waiting, run in the calling thread by scene. The record keeps status,
 * start and end time and the error text of a failed run.
 */
package kd.hdtc.hrdm.business.domain.asynctask.impl;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdm.business.domain.asynctask.IAsyncTaskDomanService;
import kd.hdtc.hrdm.business.domain.midtable.middle.MiddleTableGenerator;
import kd.hdtc.hrdm.common.constants.AsyncTaskSceneConstants;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;

public class AsyncTaskDomanServiceImpl implements IAsyncTaskDomanService {

    /**
     * Receives the stack trace of a failed run; the task record itself keeps only the message.
     */
    private static final Log LOG = LogFactory.getLog(AsyncTaskDomanServiceImpl.class);

    /** Task status: waiting, done, failed. */
    public static final String WAITING = "A";
    /**
     * WAITING is public so the scheduler can filter on it; DONE and FAILED are written only by
     * startJob.
     */
    private static final String DONE = "C";
    private static final String FAILED = "D";

    private static final String ENTITY = "hrdm_asynchtask";

    @Override
    public DynamicObject createTaskAndSave(Map<String, Object> params, String objNumber, String taskName, String scene) {
        DynamicObject task = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        task.set("name", taskName);
        task.set("objnumber", objNumber);
        task.set("scene", scene);
        // Stored as JSON text; startJob reads templateId and generateKey back from it.
        task.set("params", JSONObject.toJSONString(params));
        task.set("taskstatus", WAITING);
        // starttime records when the task was created, not when startJob runs it.
        task.set("starttime", new Date());
        // The saved object is returned as it is.
        SaveServiceHelper.save(new DynamicObject[]{task});
        return task;
    }

    @Override
    public void startJob(long asyncTaskId) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(asyncTaskId, ENTITY);
        try {
            // A parse failure here happens inside the try, so the task ends as FAILED.
            JSONObject params = JSONObject.parseObject(task.getString("params"));
            // Only the middle-table scene calls the generator. A task of any other scene runs
            // nothing and still ends as DONE.
            if (AsyncTaskSceneConstants.SCENE_MIDTABLE_GENERATE.equals(task.getString("scene"))) {
                // fastjson getLongValue gives 0 when templateId is missing.
                MiddleTableGenerator.generate(params.getLongValue("templateId"), params.getString("generateKey"));
            }
            task.set("taskstatus", DONE);
        } catch (RuntimeException e) {
            LOG.error("AsyncTaskDomanServiceImpl.startJob error", e);
            task.set("taskstatus", FAILED);
            // The exception message goes into the big-text field errormsg and may be null.
            HrdmDynamicObjectUtils.setBigText(task, "errormsg", e.getMessage());
        }
        // endtime is set on both success and failure, and one save writes status, times and error
        // together.
        task.set("endtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{task});
    }
}
