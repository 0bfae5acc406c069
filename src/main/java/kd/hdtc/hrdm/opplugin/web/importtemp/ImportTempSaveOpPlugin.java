/*
 * Save operation of import templates: after the templates are stored, a middle-table generation
 * task is created for each. Of a single template the form starts the task whose id the option
 * variable asynctaskid carries; several saved at once are started here, each.
 */
package kd.hdtc.hrdm.opplugin.web.importtemp;

import com.google.common.collect.ImmutableMap;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.asynctask.IAsyncTaskDomanService;
import kd.hdtc.hrdm.business.domain.importtemp.IImportTempDomainService;
import kd.hdtc.hrdm.common.constants.AsyncTaskSceneConstants;

public class ImportTempSaveOpPlugin extends AbstractOperationServicePlugIn {

    /** After the store write: one generation task per template, started or its id in variable asynctaskid. */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        IImportTempDomainService importTempDomainService = ServiceFactory.getService(IImportTempDomainService.class);
        IAsyncTaskDomanService asyncTaskDomanService = ServiceFactory.getService(IAsyncTaskDomanService.class);
        for (DynamicObject template : args.getDataEntities()) {
            long templateId = template.getLong("id");
            String number = template.getString("intermediatetable");
            String generateKey = importTempDomainService.getGenerateFieldTemplateKey(Collections.singletonList(templateId)).get(number);
            DynamicObject task = asyncTaskDomanService.createTaskAndSave(ImmutableMap.of("templateId", templateId, "generateKey", generateKey),
                    number, ResManager.loadKDString("生成中间表", "ImportTempSaveOpPlugin_0", "hdtc-hrdm-business"),
                    AsyncTaskSceneConstants.SCENE_MIDTABLE_GENERATE);
            if (args.getDataEntities().length > 1) {
                asyncTaskDomanService.startJob(task.getLong("id"));
            } else {
                this.getOption().setVariableValue("asynctaskid", task.getString("id"));
            }
        }
    }
}
