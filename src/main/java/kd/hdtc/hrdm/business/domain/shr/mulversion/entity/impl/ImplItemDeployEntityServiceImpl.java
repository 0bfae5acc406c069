/*
 * Deploy records of the migration objects, read as loaded objects so references can be followed.
 */
package kd.hdtc.hrdm.business.domain.shr.mulversion.entity.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hdtc.hrdm.business.domain.shr.mulversion.entity.IImplItemDeployEntityService;

public class ImplItemDeployEntityServiceImpl implements IImplItemDeployEntityService {

    @Override
    public DynamicObject[] queryAllImplItemDeploy(String selectFields) {
        return BusinessDataServiceHelper.load("hrdm_implitemdeploy", selectFields, new QFilter[0]);
    }
}
