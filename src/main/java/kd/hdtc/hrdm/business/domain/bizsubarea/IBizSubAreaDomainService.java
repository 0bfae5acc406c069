/*
 * Reads the business sub-areas (hrdm_bizsubarea) of the migration app.
 */
package kd.hdtc.hrdm.business.domain.bizsubarea;

import kd.bos.dataentity.entity.DynamicObject;

public interface IBizSubAreaDomainService {

    /** The sub-area with that id, with its app scope (multi-basedata appscope); empty for a null id or no row. */
    DynamicObject[] getAppScopeById(Object subAreaId);
}
