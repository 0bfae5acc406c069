/*
 * Business check of the rows that passed the init check (D1) against the business entity: its
 * mandatory fields, the referenced records and the template's unique key, which no business
 * record and no other row of the task may share. Passed rows become E1, others E2.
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

    /** No business record and no other live row of the task may have the same unique-key values. */
    private void checkUniqueKey(DynamicObject row, Map<String, Object> values, List<String> errors) {
        QFilter bizFilter = null;
        QFilter midFilter = new QFilter("hrdmtaskid", "=", info.getTaskId())
            .and(new QFilter("id", "!=", row.getPkValue()))
            .and(new QFilter("initstatus", "!=", OperateEnum.DISCARD.getSuccessStatus()));
        List<String> captions = new ArrayList<>();
        for (DynamicObject field : fieldRows) {
            String alias = field.getString("numberalias");
            if (!uniqueKeys.contains(alias)) {
                continue;
            }
            Object value = values.get(field.getString("entitynumber"));
            QFilter filter = value instanceof DynamicObject
                ? new QFilter(field.getString("entitynumber") + ".id", "=", ((DynamicObject) value).getPkValue())
                : new QFilter(field.getString("entitynumber"), "=", value);
            bizFilter = bizFilter == null ? filter : bizFilter.and(filter);
            midFilter = midFilter.and(new QFilter(alias, "=", row.get(alias)));
            captions.add(field.getString("entityname"));
        }
        if (bizFilter == null) {
            return;
        }
        String keyText = String.join("、", captions);
        if (new HRBaseServiceHelper(bizEntity).query("id", bizFilter.toArray()).length > 0) {
            errors.add(ResManager.loadKDString("业务数据中已存在相同“%1$s”的记录。", "BizValidatePageHandle_1",
                "hdtc-hrdm-business", keyText));
        }
        if (new HRBaseServiceHelper(info.getMidTableNumber()).query("id", midFilter.toArray()).length > 0) {
            errors.add(ResManager.loadKDString("本任务中还有相同“%1$s”的数据。", "BizValidatePageHandle_2",
                "hdtc-hrdm-business", keyText));
        }
    }
}
