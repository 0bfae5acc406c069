// Stand-in for the hrdbs base module's common data service (host platform API): generic queries.
package kd.hdtc.hrdbs.business.entity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface IBaseCommonDomainService {

    /** Rows of the entity matching the filters with the selected fields (and id); never null. */
    DynamicObject[] queryByFilter(String entity, String fields, QFilter[] filters);
}
