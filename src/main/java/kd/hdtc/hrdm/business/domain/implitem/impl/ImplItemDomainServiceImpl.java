/*
 * Migration objects: loaded by id, and the operations of a business entity offered as the
 * write-in operation of a migration object.
 */
package kd.hdtc.hrdm.business.domain.implitem.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrdm.business.domain.implitem.IImplItemDomainService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

public class ImplItemDomainServiceImpl implements IImplItemDomainService {

    @Override
    public DynamicObject[] getImplItemByIds(List<Long> ids) {
        // Selects rows whose id is in the list. Ids with no row are simply absent, so the array
        // can be shorter than the list.
        return new HRBaseServiceHelper("hrdm_implitem").query(new QFilter("id", "in", ids).toArray());
    }

    @Override
    public List<ComboItem> initComboFieldVal(String entityNumber) {
        // A null or empty entity number returns a new, modifiable empty list without reading
        // metadata.
        if (HRStringUtils.isEmpty(entityNumber)) {
            return new ArrayList<>();
        }
        // Each operation entry becomes one item: the entry key is the item value and the entry
        // value is its caption. For example, an entry with key "save" gives an item whose value is
        // "save". Item order follows the map's iteration order.
        return EntityMetadataCache.getOperations(entityNumber).entrySet().stream()
            .map(op -> new ComboItem(new LocaleString(op.getValue()), op.getKey()))
            .collect(Collectors.toList());
    }
}
