/*
 * Generates the middle table of an import template: registers the entity (the template's
 * imported fields plus the system fields the migration steps use, tables T_<NUMBER> and
 * T_<NUMBER>_L), keeps its enabled HR import/export template carrying the migration's import and
 * export plugins, and writes that template's number to the import template.
 */
package kd.hdtc.hrdm.business.domain.midtable.middle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.TextProp;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Only static methods; the private constructor below prevents instances.
 */
public final class MiddleTableGenerator {

    /**
     * The import template holds the field tree and the middle-table number.
     */
    private static final String TEMPLATE = "hrdm_importtemp";
    /**
     * The HR import/export template configuration, looked up and saved by the middle-table number.
     */
    private static final String HIES_TEMPLATE = "hies_diaetplconf";

    /** Fields every middle table has: import state, batch, errors, task and business links, audit. */
    private static final String SYSTEM_FIELDS = "{'initstatus': {'type': 'text', 'length': 10, 'default': 'A1', 'name': '初始化状态'},"
            + "'initbatchnumber': {'type': 'text', 'name': '初始化批次'}, 'initerrormsg': {'type': 'largetext', 'name': '错误信息'},"
            + "'hrdmtaskid': {'type': 'bigint', 'name': '迁移任务'},"
            + "'hrdmbizid': {'type': 'bigint', 'name': '业务数据'}, 'hrdmcreator': {'type': 'user', 'name': '创建人'},"
            + "'hrdmcreatedate': {'type': 'datetime', 'name': '创建时间'}, 'hrdmmodifier': {'type': 'user', 'name': '修改人'},"
            + "'hrdmmodifydate': {'type': 'datetime', 'name': '修改时间'}, 'initlayer': {'type': 'text', 'name': '层级'},"
            + "'hrdmsourcesys': {'type': 'basedata', 'entity': 'hrdm_sourcesysversion', 'name': '来源系统'}, 'modifytime': {'type': 'datetime', 'name': '更新时间'}}";

    /** Middle-table field type by the source property's class; other properties give text. */
    private static final Map<String, String> FIELD_TYPES = ImmutableMap.<String, String>builder().put("MuliLangTextProp", "muliLangText")
            .put("LargeTextProp", "largetext").put("ComboProp", "combo").put("MulComboProp", "mulcombo").put("DateProp", "date")
            .put("DateTimeProp", "datetime").put("TimeProp", "time").put("IntegerProp", "integer").put("BigIntProp", "bigint")
            .put("DecimalProp", "decimal").put("BooleanProp", "checkbox").build();

    private MiddleTableGenerator() {
    }

    /**
     * Generates the middle table of the template from the fields named in generateKey (aliases,
     * comma-joined). An existing middle table is kept; regeneration drops it first.
     */
    public static void generate(long templateId, String generateKey) {
        // The template must exist; its intermediatetable is used both as the middle-table entity
        // number and as the configuration number.
        DynamicObject template = BusinessDataServiceHelper.loadSingle(templateId, TEMPLATE);
        String number = template.getString("intermediatetable");
        // When MetadataDao.checkNumber returns true no metadata is built, so generateKey is then
        // ignored and the stored fields stay as they were.
        if (!MetadataDao.checkNumber(number)) {
            // The key is split on commas into a set, so "name,entry_qty,name" requests two
            // aliases.
            MetadataDao.save(buildMetadata(template, number, Sets.newHashSet(generateKey.split(","))));
        }
        DynamicObject conf = BusinessDataServiceHelper.loadSingle(HIES_TEMPLATE, new QFilter("number", "=", number).toArray());
        // Reusing the configuration found by number makes repeated generation update one record
        // instead of adding duplicates.
        conf = conf == null ? BusinessDataServiceHelper.newDynamicObject(HIES_TEMPLATE) : conf;
        conf.set("number", number);
        conf.set("name", template.get("name"));
        conf.set("entity", number);
        conf.set("enable", "1");
        // Plugin classes are stored as fully qualified names, so renaming or moving them needs
        // these strings changed too.
        conf.set("importplugins", "kd.hdtc.hrdm.formplugin.web.inittask.HrCustomImportPlugin");
        conf.set("exportplugins", "kd.hdtc.hrdm.formplugin.web.inittask.HrCustomExportPlugin");
        SaveServiceHelper.save(new DynamicObject[]{conf});
        // importtempnumber is set to the same number as the configuration, which links the import
        // template to it.
        template.set("importtempnumber", number);
        SaveServiceHelper.save(new DynamicObject[]{template});
    }

    private static JSONObject buildMetadata(DynamicObject template, String number, Set<String> aliases) {
        // An ordered object, so the middle-table columns follow the template's row order, with the
        // system fields after them.
        JSONObject fields = new JSONObject(true);
        // Source properties are taken from the entity named by the template's entityobjscope and
        // looked up by each row's entitynumber.
        Map<String, IDataEntityProperty> sourceFields = EntityMetadataCache.getDataEntityType(template.getString("entityobjscope.number"))
                .getAllFields();
        for (DynamicObject row : template.getDynamicObjectCollection("treeentryentity")) {
            String alias = row.getString("numberalias");
            // The isimport flag is not checked here; generateKey alone decides which field rows
            // become columns.
            if (row.getBoolean("isfield") && aliases.contains(alias)) {
                IDataEntityProperty prop = sourceFields.get(row.getString("entitynumber"));
                JSONObject spec = new JSONObject();
                spec.put("name", row.getString("entityname"));
                // The type is matched on the exact simple class name: DecimalProp gives decimal,
                // while an unlisted class or a property not found gives text.
                spec.put("type", prop == null ? "text" : FIELD_TYPES.getOrDefault(prop.getClass().getSimpleName(), "text"));
                if (prop instanceof TextProp) {
                    // Text columns take the source's maximum length; other types carry no length
                    // entry.
                    spec.put("length", ((TextProp)prop).getMaxLenth());
                } else if (prop instanceof ComboProp) {
                    JSONObject items = new JSONObject();
                    // Combo columns copy each item's value with its name in the current locale.
                    for (ValueMapItem item : ((ComboProp)prop).getComboItems()) {
                        items.put(item.getValue(), item.getName().getLocaleValue());
                    }
                    spec.put("items", items);
                }
                // Columns are keyed by alias, not by the source field number, and a repeated alias
                // keeps the last spec.
                fields.put(alias, spec);
            }
        }
        // The system fields are added last in their declared order, and putAll replaces any
        // template field with the same key, such as an alias modifytime.
        fields.putAll(JSON.parseObject(SYSTEM_FIELDS, Feature.OrderedField));
        JSONObject metadata = new JSONObject(true);
        metadata.put("number", number);
        metadata.put("name", template.getString("name"));
        // Locale.ROOT makes the upper-casing independent of the server locale, so the table name
        // comes out the same everywhere.
        metadata.put("table", "T_" + number.toUpperCase(Locale.ROOT));
        metadata.put("modelType", "BillFormModel");
        metadata.put("fields", fields);
        return metadata;
    }
}
