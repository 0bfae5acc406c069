/*
 * Init check (cleaning) of a task's middle-table rows against the import template: mandatory
 * fields filled and values that fit their business fields (combo items, numbers, dates, lengths,
 * referenced records where the template asks for the check). Passed rows become D1, others D2.
 */
package kd.hdtc.hrdm.business.service.handle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdm.common.enums.OperateEnum;

public class InitValidatePageHandle extends AbstractMidTablePageHandle {

    /** Takes every row that is neither discarded nor synced. */
    public InitValidatePageHandle(MidTableHandleInfo info) {
        super(info, OperateEnum.INITCHECK, new QFilter("initstatus", "not in", OperateEnum.DISCARD.getHandleStatusList()));
    }

    @Override
    protected void handleRow(DynamicObject row, List<String> errors) {
        Map<String, Object> values = toBizValues(row, errors, field -> field.getBoolean("isvalidateexist"));
        for (DynamicObject field : fieldRows) {
            String key = field.getString("entitynumber");
            if (field.getBoolean("ismustinput") && values.containsKey(key) && values.get(key) == null) {
                errors.add(ResManager.loadKDString("“%1$s”不能为空。", "InitValidatePageHandle_0",
                    "hdtc-hrdm-business", field.getString("entityname")));
            }
        }
    }
}
