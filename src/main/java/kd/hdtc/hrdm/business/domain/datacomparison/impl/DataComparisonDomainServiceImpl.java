/*
 * Data comparison: each middle-table row of the migration task is matched with the record of
 * every compared business entity on the key fields (isfid) of the field tree (a wide task's entity
 * without key rows: through the main record), and the compared fields (iscpfield) are set side by
 * side under the task's rules. The earlier results of the task are replaced; the work runs in the
 * calling thread.
 */
package kd.hdtc.hrdm.business.domain.datacomparison.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hdtc.hrdm.business.domain.datacomparison.IDataComparisonDomainService;
import kd.hdtc.hrdm.common.util.HrdmDynamicObjectUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;

/**
 * 数据比对领域服务实现
 */
public class DataComparisonDomainServiceImpl implements IDataComparisonDomainService {

    private static final Log LOG = LogFactory.getLog(DataComparisonDomainServiceImpl.class);

    private static final String TASK = "hrdm_datacomparison";

    private static final String RESULT = "hrdm_cpresultdata";

    /** Rules of cprule: NULL equals "", trim texts, skip the other entities when the main record is missing. */
    private static final String RULE_NULL_AS_EMPTY = "0";
    private static final String RULE_TRIM = "1";
    private static final String RULE_SKIP_SUB = "2";

    @Override
    public DynamicObject queryByNumber(String number) {
        return BusinessDataServiceHelper.loadSingle(TASK, new QFilter("number", "=", number).toArray());
    }

    @Override
    public void startComparison(long dataComparisonId) {
        DynamicObject task = BusinessDataServiceHelper.loadSingle(dataComparisonId, TASK);
        try {
            compare(task);
            task.set("cpstatus", "C");
        } catch (RuntimeException e) {
            LOG.error("DataComparisonDomainServiceImpl.startComparison error", e);
            task.set("cpstatus", "D");
        }
        SaveServiceHelper.save(new DynamicObject[] {task});
    }

    private void compare(DynamicObject task) {
        JSONObject config = JSONObject.parseObject(HrdmDynamicObjectUtils.getBigText(task, "configinfo"));
        Set<String> rules = Sets.newHashSet(Splitter.on('|').split(StringUtils.defaultString(config.getString("cprule"))));
        // Compared field rows by business entity, main entity first (order of the chosen entities).
        Map<String, List<DynamicObject>> fieldsByEntity = new LinkedHashMap<>();
        config.getJSONArray("selbiztblentryentity").forEach(entity -> fieldsByEntity.put(String.valueOf(entity), new ArrayList<>()));
        for (DynamicObject row : task.getDynamicObjectCollection("treeentryentity")) {
            List<DynamicObject> fields = fieldsByEntity.get(row.getString("correspondingentity_id"));
            if (fields != null && row.getBoolean("isfield") && row.getBoolean("iscpfield")) {
                fields.add(row);
            }
        }
        fieldsByEntity.values().removeIf(List::isEmpty);
        String mainEntity = Iterables.getFirst(fieldsByEntity.keySet(), null);
        List<DynamicObject> keys = fieldsByEntity.values().stream().flatMap(List::stream)
            .filter(field -> field.getBoolean("isfid")).collect(Collectors.toList());
        Map<String, String> mainRefs = new HashMap<>();
        fieldsByEntity.forEach((entity, fields) -> mainRefs.put(entity, mainRef(entity, fields, mainEntity)));
        String midTable = task.getDynamicObject("mediatetable").getString("intermediatetable");
        DynamicObject[] midRows = new HRBaseServiceHelper(midTable).loadDynamicObjectArray(new QFilter[] {
            new QFilter("hrdmtaskid", "=", task.getDynamicObject("inittask").getPkValue()).and("initstatus", "!=", "J1")});
        List<DynamicObject> results = new ArrayList<>();
        for (DynamicObject midRow : midRows) {
            Boolean mainFound = null;
            DynamicObject mainRecord = null;
            for (Map.Entry<String, List<DynamicObject>> entity : fieldsByEntity.entrySet()) {
                if (Boolean.FALSE.equals(mainFound) && rules.contains(RULE_SKIP_SUB)) {
                    break;
                }
                DynamicObject bizRecord = findBizRecord(entity.getKey(), entity.getValue(), keys, mainRefs.get(entity.getKey()),
                    mainRecord, midRow);
                mainRecord = mainFound == null ? bizRecord : mainRecord;
                mainFound = mainFound == null ? bizRecord != null : mainFound;
                results.add(buildResult(task, entity.getKey(), entity.getValue(), midRow, bizRecord, rules));
            }
        }
        DeleteServiceHelper.delete(RESULT, new QFilter("datacomparison.id", "=", task.getPkValue()).toArray());
        SaveServiceHelper.save(results.toArray(new DynamicObject[0]));
    }

    /**
     * The reference field to the main entity of an entity without key rows of its own (a wide task
     * maps each key row to one entity); null for an entity with key rows or without such a field.
     */
    private static String mainRef(String entity, List<DynamicObject> fields, String mainEntity) {
        return fields.stream().anyMatch(field -> field.getBoolean("isfid")) ? null
            : EntityMetadataCache.getDataEntityType(entity).getAllFields().values().stream()
                .filter(prop -> prop instanceof BasedataProp && ((BasedataProp) prop).getBaseEntityId().equals(mainEntity))
                .map(IDataEntityProperty::getName).findFirst().orElse(null);
    }

    /**
     * The record of the entity whose key fields hold the row's values. An entity with a reference
     * field to the main entity (mainRef) takes the record that refers to the row's main record; one
     * without key rows of its own matches the key rows' fields on itself; null without keys or match.
     */
    private DynamicObject findBizRecord(String entity, List<DynamicObject> fields, List<DynamicObject> keys, String mainRef,
        DynamicObject mainRecord, DynamicObject midRow) {
        boolean ownKeys = fields.stream().anyMatch(field -> field.getBoolean("isfid"));
        if (mainRef != null) {
            return mainRecord == null ? null
                : BusinessDataServiceHelper.loadSingle(entity, new QFilter(mainRef + ".id", "=", mainRecord.getPkValue()).toArray());
        }
        List<QFilter> filters = new ArrayList<>();
        for (DynamicObject field : ownKeys ? fields : keys) {
            if (field.getBoolean("isfid")) {
                String path = field.getString("biztblfieldnumber")
                    + (field.getBoolean("isbasedata") ? "." + StringUtils.defaultIfEmpty(field.getString("importprop"), "number") : "");
                filters.add(new QFilter(path, "=", midRow.get(field.getString("numberalias"))));
            }
        }
        return filters.isEmpty() ? null : BusinessDataServiceHelper.loadSingle(entity, filters.toArray(new QFilter[0]));
    }

    /** One result: a field row per compared field, "A" same / "B" different; cpresult "1" when all are the same. */
    private DynamicObject buildResult(DynamicObject task, String entity, List<DynamicObject> fields, DynamicObject midRow,
        DynamicObject bizRecord, Set<String> rules) {
        DynamicObject result = BusinessDataServiceHelper.newDynamicObject(RESULT);
        result.set("datacomparison", task.getPkValue());
        result.set("entityobjscope", entity);
        boolean allSame = true;
        for (DynamicObject field : fields) {
            String midValue = toText(midRow.get(field.getString("numberalias")), null, rules);
            String bizValue = bizRecord == null ? null
                : toText(bizRecord.get(field.getString("biztblfieldnumber")), field.getString("importprop"), rules);
            boolean same = bizRecord != null && Objects.equals(midValue, bizValue);
            allSame &= same;
            DynamicObject fieldRow = result.getDynamicObjectCollection("entryentity").addNew();
            fieldRow.set("fieldname", field.getString("entityname"));
            fieldRow.set("fieldnumber", field.getString("biztblfieldnumber"));
            fieldRow.set("midtblfieldvalue", midValue);
            fieldRow.set("bizfieldvalue", bizValue);
            fieldRow.set("fieldcpresult", same ? "A" : "B");
        }
        result.set("cpresult", allSame ? "1" : "0");
        return result;
    }

    /** A value as the middle table holds it: a reference by its import property, a day without 00:00:00. */
    private static String toText(Object value, String importProp, Set<String> rules) {
        String text;
        if (value instanceof DynamicObject) {
            text = ((DynamicObject) value).getString(StringUtils.defaultIfEmpty(importProp, "number"));
        } else if (value instanceof Date) {
            text = StringUtils.removeEnd(HRDateTimeUtils.format((Date) value), " 00:00:00");
        } else if (value instanceof BigDecimal) {
            text = ((BigDecimal) value).stripTrailingZeros().toPlainString();
        } else {
            text = value == null ? null : value.toString();
        }
        text = rules.contains(RULE_TRIM) ? StringUtils.trim(text) : text;
        return rules.contains(RULE_NULL_AS_EMPTY) ? StringUtils.defaultString(text) : text;
    }
}
