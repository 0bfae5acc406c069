/*
 * Sub-area lookups: a sub-area by id, carrying the apps it covers.
 */
package kd.hdtc.hrdm.business.domain.bizsubarea.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdm.business.domain.bizsubarea.IBizSubAreaDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BizSubAreaDomainServiceImpl implements IBizSubAreaDomainService {

    @Override
    public DynamicObject[] getAppScopeById(Object subAreaId) {
        // A null id returns an empty array without running a query.
        if (subAreaId == null) {
            return new DynamicObject[0];
        }
        // Loads every field of rows whose id matches, so the result has zero or one element.
        return new HRBaseServiceHelper("hrdm_bizsubarea").query(new QFilter("id", "=", subAreaId).toArray());
    }
}
