/*
 * Business check of the rows that passed the init check (D1) against the business entity: its
 * mandatory fields, the referenced records and the template's unique key, which no other row of
 * the task may share, nor a business record unless the migration object imports history (modes 1
 * and 2: that record is the one the history goes to). Passed rows become E1, others E2.
 */
package kd.hdtc.hrdm.business.service.handle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdm.common.enums.OperateEnum;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class BizValidatePageHandle extends AbstractMidTablePageHandle {

    /** Takes rows that passed the init check. */
    public BizValidatePageHandle(MidTableHandleInfo info) {
        super(info, OperateEnum.BIZCHECK, new QFilter("initstatus", "=", OperateEnum.INITCHECK.getSuccessStatus()));
    }

    @Override
    protected void handleRow(DynamicObject row, List<String> errors) {
        Map<String, Object> values = toBizValues(row, errors, field -> true);
        DynamicObject blank = BusinessDataServiceHelper.newDynamicObject(bizEntity);
        for (IDataEntityProperty prop : bizType.getAllFields().values()) {
            if (prop instanceof FieldProp && ((FieldProp) prop).isMustInput() && values.get(prop.getName()) == null
                && ObjectUtils.isEmpty(blank.get(prop.getName()))) {
                errors.add(ResManager.loadKDString("业务字段“%1$s”必填。", "BizValidatePageHandle_0",
                    "hdtc-hrdm-business", prop.getDisplayName().getLocaleValue()));
            }
        }
        if (errors.isEmpty()) {
            checkUniqueKey(row, values, errors);
        }
    }

    /**
     * No other live row of the task, and outside the history modes 1 and 2 no business record, may
     * have the same unique-key values.
     */
    private void checkUniqueKey(DynamicObject row, Map<String, Object> values, List<String> errors) {
        QFilter midFilter = new QFilter("hrdmtaskid", "=", info.getTaskId())
            .and(new QFilter("id", "!=", row.getPkValue()))
            .and(new QFilter("initstatus", "!=", OperateEnum.DISCARD.getSuccessStatus()));
        List<String> captions = new ArrayList<>();
        for (DynamicObject field : fieldRows) {
            String alias = field.getString("numberalias");
            if (!uniqueKeys.contains(alias)) {
                continue;
            }
            midFilter = midFilter.and(new QFilter(alias, "=", row.get(alias)));
            captions.add(field.getString("entityname"));
        }
        if (captions.isEmpty()) {
            return;
        }
        String keyText = String.join("、", captions);
        if (!StringUtils.equalsAny(implItem.getString("importhisversion"), "1", "2") && loadBizRecord(values) != null) {
            errors.add(ResManager.loadKDString("业务数据中已存在相同“%1$s”的记录。", "BizValidatePageHandle_1",
                "hdtc-hrdm-business", keyText));
        }
        if (new HRBaseServiceHelper(info.getMidTableNumber()).query("id", midFilter.toArray()).length > 0) {
            errors.add(ResManager.loadKDString("本任务中还有相同“%1$s”的数据。", "BizValidatePageHandle_2",
                "hdtc-hrdm-business", keyText));
        }
    }
}
