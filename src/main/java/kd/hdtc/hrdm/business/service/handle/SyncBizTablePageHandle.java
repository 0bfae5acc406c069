/*
 * Sync of the rows that passed the checks (D1, E1) into the business entity: each row goes into
 * the business record of its unique key, or a new one, through the migration object's write-in
 * operation for its history mode (0 writeinoperate; 1 hiswriteinoperate; 2 writeinoperate for a new
 * key, hiswriteinoperate for a key already there), and the record's id goes to hrdmbizid. Written
 * rows become G1, others G2 with the reasons.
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
        DynamicObject record = loadBizRecord(values);
        String mode = implItem.getString("importhisversion");
        String operate = "1".equals(mode) || "2".equals(mode) && record != null ? "hiswriteinoperate" : "writeinoperate";
        DynamicObject bizObj = record == null ? BusinessDataServiceHelper.newDynamicObject(bizEntity) : record;
        values.forEach((key, value) -> {
            if (value != null) {
                bizObj.set(key, value);
            }
        });
        OperationResult result = OperationServiceHelper.executeOperate(implItem.getString(operate), bizEntity,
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
