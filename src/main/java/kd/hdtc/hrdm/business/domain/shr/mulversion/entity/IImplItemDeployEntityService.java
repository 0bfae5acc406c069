/*
 * Reads the deploy records (hrdm_implitemdeploy) of the migration objects.
 */
package kd.hdtc.hrdm.business.domain.shr.mulversion.entity;

import kd.bos.dataentity.entity.DynamicObject;

public interface IImplItemDeployEntityService {

    /** Every deploy record, carrying the selected fields. */
    DynamicObject[] queryAllImplItemDeploy(String selectFields);
}
