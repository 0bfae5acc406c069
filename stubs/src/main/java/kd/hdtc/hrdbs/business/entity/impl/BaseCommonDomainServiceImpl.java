// Stand-in for the hrdbs base module's common data service (host platform API): queries through the HR data helper.
package kd.hdtc.hrdbs.business.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdbs.business.entity.IBaseCommonDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BaseCommonDomainServiceImpl implements IBaseCommonDomainService {

    @Override
    public DynamicObject[] queryByFilter(String entity, String fields, QFilter[] filters) {
        return new HRBaseServiceHelper(entity).query(fields, filters);
    }
}
