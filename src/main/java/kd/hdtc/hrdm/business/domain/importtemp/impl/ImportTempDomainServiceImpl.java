/*
 * Import templates (hrdm_importtemp): lookups by id, middle table and entity, and the key of the
 * fields a template generates into its middle table.
 */
package kd.hdtc.hrdm.business.domain.importtemp.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdm.business.domain.importtemp.IImportTempDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ImportTempDomainServiceImpl implements IImportTempDomainService {

    /**
     * One helper bound to hrdm_importtemp serves every method, and each call goes to the store
     * again; nothing is cached here.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hrdm_importtemp");

    @Override
    public DynamicObject queryOne(String selectFields, long id) {
        return helper.queryOne(selectFields, new QFilter("id", "=", id));
    }

    @Override
    public Map<String, String> getGenerateFieldTemplateKey(List<Long> templateIds) {
        Map<String, String> keyMap = new HashMap<>();
        // Each template found adds one map entry keyed by its intermediatetable, so two templates
        // with the same middle-table number overwrite each other and the later one in query order
        // wins; ids with no stored template add nothing.
        for (DynamicObject template : helper.query(new QFilter("id", "in", templateIds).toArray())) {
            // Only rows that are fields, marked imported and not table-head count, kept in their
            // tree-entry order; rows aliased name and entry_qty give "name,entry_qty", and no
            // matching row gives an empty string.
            keyMap.put(template.getString("intermediatetable"), template.getDynamicObjectCollection("treeentryentity").stream()
                    .filter(row -> row.getBoolean("isfield") && row.getBoolean("isimport") && !row.getBoolean("istablehead"))
                    .map(row -> row.getString("numberalias")).collect(Collectors.joining(",")));
        }
        return keyMap;
    }

    @Override
    public DynamicObject getInitTemplateOrTplByMidNumber(String formId, String midTableNumber) {
        // The lookup uses the middle-table number alone; formId takes no part in the filter.
        return helper.queryOne(new QFilter("intermediatetable", "=", midTableNumber).toArray());
    }

    @Override
    public DynamicObject[] getTemplateListByAppScope(String formId, String entityNumber) {
        // Matches on the number of the template's entityobjscope reference; formId is not used.
        return helper.query(new QFilter("entityobjscope.number", "=", entityNumber).toArray());
    }

    @Override
    public DynamicObject[] getDataByAppScopeNumber(String formId, String entityNumber) {
        // Same filter as the template list, but only id and intermediatetable are loaded.
        return helper.query("id,intermediatetable", new QFilter("entityobjscope.number", "=", entityNumber).toArray());
    }
}
