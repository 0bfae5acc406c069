/*
 * Runs initialization for the application home form: each time the form binds its data, after the
 * base class handling, it asks the schedule entity service to run its middle-table job.
 */
package kd.hdtc.hrdm.formplugin.web.apphome;

import java.util.EventObject;

import kd.hdtc.hrdm.business.common.ServiceFactory;
import kd.hdtc.hrdm.business.domain.asynctask.entity.ISchScheduleEntityService;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 通用模块 - 应用初始化 - 插件
 */
public final class InitAppHomeFormPlugin extends HRDataBaseEdit {


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 调用中间表生成定时任务
        ServiceFactory.getService(ISchScheduleEntityService.class).executeMiddleJob();
    }

}
