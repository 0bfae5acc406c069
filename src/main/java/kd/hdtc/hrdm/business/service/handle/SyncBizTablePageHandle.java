/*
 * Sync of the rows that passed the checks (D1, E1) into the business entity: each row becomes a
 * new business record saved through the save operation, and its id goes to hrdmbizid. Saved rows
 * become G1, others G2 with the reasons.
 */
package kd.hdtc.hrdm.business.service.handle;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hdtc.hrdm.common.enums.OperateEnum;

public class SyncBizTablePageHandle extends AbstractMidTablePageHandle {

    /** Takes rows that passed the init check or the business check. */
    public SyncBizTablePageHandle(MidTableHandleInfo info) {
        super(info, OperateEnum.SYNCBIZ, new QFilter("initstatus", "in",
            Arrays.asList(OperateEnum.INITCHECK.getSuccessStatus(), OperateEnum.BIZCHECK.getSuccessStatus())));
    }

    @Override
    protected void handleRow(DynamicObject row, List<String> errors) {
        Map<String, Object> values = toBizValues(row, errors, field -> true);
        if (!errors.isEmpty()) {
            return;
        }
        DynamicObject bizObj = BusinessDataServiceHelper.newDynamicObject(bizEntity);
        values.forEach((key, value) -> {
            if (value != null) {
                bizObj.set(key, value);
            }
        });
        OperationResult result = OperationServiceHelper.executeOperate("save", bizEntity,
            new DynamicObject[] {bizObj}, OperateOption.create());
        if (result.isSuccess()) {
            row.set("hrdmbizid", bizObj.getPkValue());
            return;
        }
        result.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).forEach(errors::add);
        if (errors.isEmpty()) {
            errors.add(result.getMessage());
        }
    }
}
