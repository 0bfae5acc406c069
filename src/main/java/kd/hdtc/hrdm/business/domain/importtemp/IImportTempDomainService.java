/*
 * Reads the import templates (hrdm_importtemp) that define the generated middle tables.
 */
package kd.hdtc.hrdm.business.domain.importtemp;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IImportTempDomainService {

    /** The template with that id, carrying the selected fields; null when absent. */
    DynamicObject queryOne(String selectFields, long id);

    /**
     * Field-generation key of each template, keyed by its middle-table number: the aliases of its
     * imported fields, comma-joined ("" when none).
     */
    Map<String, String> getGenerateFieldTemplateKey(List<Long> templateIds);

    /** The template whose middle table has that number, or null. formId is the caller's form. */
    DynamicObject getInitTemplateOrTplByMidNumber(String formId, String midTableNumber);

    /** Templates on the entity with that number; never null. */
    DynamicObject[] getTemplateListByAppScope(String formId, String entityNumber);

    /** id and intermediatetable of the templates on the entity with that number; never null. */
    DynamicObject[] getDataByAppScopeNumber(String formId, String entityNumber);
}
