/*
 * Operation plugin of "batch_save" on hrdm_midbatchmodify: writes the value of the dialog's shown
 * editor into the chosen field of the selected middle-table rows (option variables primaryKeys
 * and dataFormId).
 */
package kd.hdtc.hrdm.opplugin.web.inittask;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 中间表批量修改保存
 */
public class InitMidBatchModifySaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        String midTableNumber = getOption().getVariableValue("dataFormId");
        List<Long> pks = JSON.parseArray(getOption().getVariableValue("primaryKeys"), Long.class);
        DynamicObject dialog = e.getDataEntities()[0];
        Object value = dialog.get(dialog.getString("showfield"));
        DynamicObject[] rows = new HRBaseServiceHelper(midTableNumber).query(new QFilter("id", "in", pks).toArray());
        Date now = new Date();
        for (DynamicObject row : rows) {
            row.set(dialog.getString("fieldnames"), value);
            row.set("modifytime", now);
        }
        SaveServiceHelper.save(rows);
    }
}
